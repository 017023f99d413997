/*
 * Maps the camera's exposure-settings JSON reply onto nested Java objects that Jackson fills
 * through the setters. Response wraps Data, which holds three top-level int codes plus six
 * sub-objects: iris, shutter, gain, wide dynamic range, metering and day/night. Every class drops
 * keys it does not declare, and each capitalized key binds through a @JsonAlias. Every value is an
 * int code or limit, stored as sent, with no range checks or unit conversion. All nested classes
 * are non-static inner classes, so each instance belongs to an instance of the class around it.
 */
package net.rendadex.ncm.unv;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVImageExposureInfo {

    /**
     * Null when the reply has no Response key. Every getter below it then cannot be reached.
     */
    @JsonAlias("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Only the Data key is bound here. Any other key in Response is discarded by ignoreUnknown.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Response {

        @JsonAlias("Data")
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public class Data {

            /**
             * This is the top-level exposure mode. WideDynamic, Metering and DayNight each also
             * read a key named Mode, but each alias applies only to the field inside its own
             * class, so the four values stay separate.
             */
            @JsonAlias("Mode")
            private int mode;

            /**
             * A primitive int, so a missing key leaves 0 rather than null.
             */
            @JsonAlias("CompensationLevel")
            private int compensationLevel;

            @JsonAlias("HLCSensitivity")
            private int hlcSensitivity;

            /**
             * The six sub-objects are null when their keys are absent, unlike the int fields,
             * which default to 0. Check for null before calling, for example,
             * getIrisInfo().getIris().
             */
            @JsonAlias("IrisInfo")
            private IrisInfo irisInfo;

            @JsonAlias("ShutterInfo")
            private ShutterInfo shutterInfo;

            @JsonAlias("GainInfo")
            private GainInfo gainInfo;

            @JsonAlias("WideDynamic")
            private WideDynamic wideDynamic;

            @JsonAlias("Metering")
            private Metering metering;

            @JsonAlias("DayNight")
            private DayNight dayNight;

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public int getCompensationLevel() {
                return compensationLevel;
            }

            public void setCompensationLevel(int compensationLevel) {
                this.compensationLevel = compensationLevel;
            }

            public int getHlcSensitivity() {
                return hlcSensitivity;
            }

            public void setHlcSensitivity(int hlcSensitivity) {
                this.hlcSensitivity = hlcSensitivity;
            }

            public IrisInfo getIrisInfo() {
                return irisInfo;
            }

            public void setIrisInfo(IrisInfo irisInfo) {
                this.irisInfo = irisInfo;
            }

            public ShutterInfo getShutterInfo() {
                return shutterInfo;
            }

            public void setShutterInfo(ShutterInfo shutterInfo) {
                this.shutterInfo = shutterInfo;
            }

            public GainInfo getGainInfo() {
                return gainInfo;
            }

            public void setGainInfo(GainInfo gainInfo) {
                this.gainInfo = gainInfo;
            }

            public WideDynamic getWideDynamic() {
                return wideDynamic;
            }

            public void setWideDynamic(WideDynamic wideDynamic) {
                this.wideDynamic = wideDynamic;
            }

            public Metering getMetering() {
                return metering;
            }

            public void setMetering(Metering metering) {
                this.metering = metering;
            }

            public DayNight getDayNight() {
                return dayNight;
            }

            public void setDayNight(DayNight dayNight) {
                this.dayNight = dayNight;
            }

            /**
             * Holds the current iris value with the MinIris and MaxIris bounds the device reports.
             * The class does not check that minIris <= iris <= maxIris.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class IrisInfo {

                @JsonAlias("Iris")
                private int iris;

                @JsonAlias("MinIris")
                private int minIris;

                @JsonAlias("MaxIris")
                private int maxIris;

                public int getIris() {
                    return iris;
                }

                public void setIris(int iris) {
                    this.iris = iris;
                }

                public int getMinIris() {
                    return minIris;
                }

                public void setMinIris(int minIris) {
                    this.minIris = minIris;
                }

                public int getMaxIris() {
                    return maxIris;
                }

                public void setMaxIris(int maxIris) {
                    this.maxIris = maxIris;
                }
            }

            /**
             * Follows the IrisInfo pattern, with a current shutter value between the reported
             * minimum and maximum, plus slow-shutter settings.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class ShutterInfo {

                @JsonAlias("Shutter")
                private int shutter;

                @JsonAlias("MinShutter")
                private int minShutter;

                @JsonAlias("MaxShutter")
                private int maxShutter;

                /**
                 * The flag is kept as an int, as sent. slowestShutter is stored on its own even
                 * when this flag is 0.
                 */
                @JsonAlias("IsEnableSlowShutter")
                private int isEnableSlowShutter;

                @JsonAlias("SlowestShutter")
                private int slowestShutter;

                public int getShutter() {
                    return shutter;
                }

                public void setShutter(int shutter) {
                    this.shutter = shutter;
                }

                public int getMinShutter() {
                    return minShutter;
                }

                public void setMinShutter(int minShutter) {
                    this.minShutter = minShutter;
                }

                public int getMaxShutter() {
                    return maxShutter;
                }

                public void setMaxShutter(int maxShutter) {
                    this.maxShutter = maxShutter;
                }

                public int getIsEnableSlowShutter() {
                    return isEnableSlowShutter;
                }

                public void setIsEnableSlowShutter(int isEnableSlowShutter) {
                    this.isEnableSlowShutter = isEnableSlowShutter;
                }

                public int getSlowestShutter() {
                    return slowestShutter;
                }

                public void setSlowestShutter(int slowestShutter) {
                    this.slowestShutter = slowestShutter;
                }
            }

            /**
             * Holds the current gain with its reported minimum and maximum. They are stored
             * without any ordering check.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class GainInfo {

                @JsonAlias("Gain")
                private int gain;

                @JsonAlias("MinGain")
                private int minGain;

                @JsonAlias("MaxGain")
                private int maxGain;

                public int getGain() {
                    return gain;
                }

                public void setGain(int gain) {
                    this.gain = gain;
                }

                public int getMinGain() {
                    return minGain;
                }

                public void setMinGain(int minGain) {
                    this.minGain = minGain;
                }

                public int getMaxGain() {
                    return maxGain;
                }

                public void setMaxGain(int maxGain) {
                    this.maxGain = maxGain;
                }
            }

            /**
             * Groups the wide-dynamic settings. Its Mode key is independent of Data's Mode.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class WideDynamic {

                @JsonAlias("Mode")
                private int mode;

                @JsonAlias("Level")
                private int level;

                /**
                 * The open and close sensitivities are separate ints. Nothing relates one to the
                 * other.
                 */
                @JsonAlias("OpenSensitivity")
                private int openSensitivity;

                @JsonAlias("CloseSensitivity")
                private int closeSensitivity;

                @JsonAlias("AntiFlicker")
                private int antiFlicker;

                public int getMode() {
                    return mode;
                }

                public void setMode(int mode) {
                    this.mode = mode;
                }

                public int getLevel() {
                    return level;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public int getOpenSensitivity() {
                    return openSensitivity;
                }

                public void setOpenSensitivity(int openSensitivity) {
                    this.openSensitivity = openSensitivity;
                }

                public int getCloseSensitivity() {
                    return closeSensitivity;
                }

                public void setCloseSensitivity(int closeSensitivity) {
                    this.closeSensitivity = closeSensitivity;
                }

                public int getAntiFlicker() {
                    return antiFlicker;
                }

                public void setAntiFlicker(int antiFlicker) {
                    this.antiFlicker = antiFlicker;
                }
            }

            /**
             * Groups the metering settings. Each missing key leaves 0.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class Metering {

                @JsonAlias("Mode")
                private int mode;

                @JsonAlias("RefBrightness")
                private int refBrightness;

                @JsonAlias("HoldTime")
                private int holdTime;

                public int getMode() {
                    return mode;
                }

                public void setMode(int mode) {
                    this.mode = mode;
                }

                public int getRefBrightness() {
                    return refBrightness;
                }

                public void setRefBrightness(int refBrightness) {
                    this.refBrightness = refBrightness;
                }

                public int getHoldTime() {
                    return holdTime;
                }

                public void setHoldTime(int holdTime) {
                    this.holdTime = holdTime;
                }

                /**
                 * Describes a rectangle by two corner Points. As an inner class of an inner class,
                 * building one by hand needs the chain metering.new Area(), then area.new Point().
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public class Area {

                    @JsonAlias("TopLeft")
                    private Point topLeft;

                    @JsonAlias("BottomRight")
                    private Point bottomRight;

                    public Point getTopLeft() {
                        return topLeft;
                    }

                    public void setTopLeft(Point topLeft) {
                        this.topLeft = topLeft;
                    }

                    public Point getBottomRight() {
                        return bottomRight;
                    }

                    public void setBottomRight(Point bottomRight) {
                        this.bottomRight = bottomRight;
                    }

                    /**
                     * X and Y are plain ints. Nothing checks that topLeft lies above and to the
                     * left of bottomRight.
                     */
                    @JsonIgnoreProperties(ignoreUnknown = true)
                    public class Point {
                        @JsonAlias("X")
                        private int x;

                        @JsonAlias("Y")
                        private int y;

                        public int getX() {
                            return x;
                        }

                        public void setX(int x) {
                            this.x = x;
                        }

                        public int getY() {
                            return y;
                        }

                        public void setY(int y) {
                            this.y = y;
                        }
                    }
                }
            }

            /**
             * Groups the day/night switching settings: a mode code, a sensitivity and a time
             * value, each stored as sent.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public class DayNight {

                @JsonAlias("Mode")
                private int mode;

                @JsonAlias("Sensitivity")
                private int sensitivity;

                @JsonAlias("Time")
                private int time;

                public int getMode() {
                    return mode;
                }

                public void setMode(int mode) {
                    this.mode = mode;
                }

                public int getSensitivity() {
                    return sensitivity;
                }

                public void setSensitivity(int sensitivity) {
                    this.sensitivity = sensitivity;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }
        }
    }
}
