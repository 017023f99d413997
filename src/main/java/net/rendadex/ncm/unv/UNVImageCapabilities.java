/*
 * Maps the camera's image-capability JSON reply onto plain Java objects that Jackson fills by
 * reflection through the setters. The tree runs Response, then Data, then two groups: Enhance for
 * rotation, sharpness and noise-reduction support, and Focus for focus modes and scenes. Each
 * class ignores keys it does not declare, and each capitalized key is bound through a @JsonAlias.
 * Numeric codes are kept exactly as the device sends them. No values are checked or converted.
 */
package net.rendadex.ncm.unv;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVImageCapabilities {
    /**
     * Stays null if the JSON has no Response key. The alias lets the capitalized key bind, while
     * the property name taken from the setter stays "response".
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
     * Non-static inner class, so building one outside Jackson needs an enclosing instance, as in
     * capabilities.new Response(). The same holds for Data, Enhance and Focus.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Response {

        @JsonAlias("ResponseURL")
        private String responseURL;

        @JsonAlias("Data")
        private Data data;

        public String getResponseURL() {
            return responseURL;
        }

        public void setResponseURL(String responseURL) {
            this.responseURL = responseURL;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public class Data {

            /**
             * Either group is null when its key is missing from Data, so callers must check before
             * reading its fields.
             */
            @JsonAlias("Enhance")
            private Enhance enhance;

            @JsonAlias("Focus")
            private Focus focus;
            public Enhance getEnhance() {
                return enhance;
            }

            public void setEnhance(Enhance enhance) {
                this.enhance = enhance;
            }

            public Focus getFocus() {
                return focus;
            }

            public void setFocus(Focus focus) {
                this.focus = focus;
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public class Enhance {

                /**
                 * This count arrives alongside ImageRotationModeList. Nothing here checks that it
                 * equals the list's length.
                 */
                @JsonAlias("ImageRotationModeNum")
                private int rotationModeNum;

                /**
                 * Null when the key is absent. Entries are the device's numeric codes, kept
                 * unchanged.
                 */
                @JsonAlias("ImageRotationModeList")
                private int[] rotationModeList;

                /**
                 * Support flags are kept as int, as sent, not turned into booleans. A missing key
                 * leaves 0, so "absent" and a sent 0 cannot be told apart.
                 */
                @JsonAlias("IsSupportSharpness")
                private int isSupportSharpness;

                @JsonAlias("IsSupport2DNoiseReduce")
                private int isSupport2dNoiseReduce;

                @JsonAlias("IsSupport3DNoiseReduce")
                private int isSupport3dNoiseReduce;

                public int getRotationModeNum() {
                    return rotationModeNum;
                }

                public void setRotationModeNum(int rotationModeNum) {
                    this.rotationModeNum = rotationModeNum;
                }

                public int[] getRotationModeList() {
                    return rotationModeList;
                }

                public void setRotationModeList(int[] rotationModeList) {
                    this.rotationModeList = rotationModeList;
                }

                public int getIsSupportSharpness() {
                    return isSupportSharpness;
                }

                public void setIsSupportSharpness(int isSupportSharpness) {
                    this.isSupportSharpness = isSupportSharpness;
                }

                public int getIsSupport2dNoiseReduce() {
                    return isSupport2dNoiseReduce;
                }

                public void setIsSupport2dNoiseReduce(int isSupport2dNoiseReduce) {
                    this.isSupport2dNoiseReduce = isSupport2dNoiseReduce;
                }

                public int getIsSupport3dNoiseReduce() {
                    return isSupport3dNoiseReduce;
                }

                public void setIsSupport3dNoiseReduce(int isSupport3dNoiseReduce) {
                    this.isSupport3dNoiseReduce = isSupport3dNoiseReduce;
                }
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public class Focus {

                @JsonAlias("SupportFocusCfg")
                private int supportFocusConfig;

                /**
                 * The FocusModeNum key binds here, so getFocusMode returns that count value, not a
                 * selected mode.
                 */
                @JsonAlias("FocusModeNum")
                private int focusMode;

                /**
                 * Declared as List<Integer>, while the scene list is an int[]. Both are null when
                 * their key is absent.
                 */
                @JsonAlias("FocusModeList")
                private List<Integer> focusModeList;

                /**
                 * Holds the FocusSceneNum value, the same way focusMode holds FocusModeNum.
                 */
                @JsonAlias("FocusSceneNum")
                private int focusScene;

                @JsonAlias("FocusSceneList")
                private int[] focusSceneList;

                public int getSupportFocusConfig() {
                    return supportFocusConfig;
                }

                public void setSupportFocusConfig(int supportFocusConfig) {
                    this.supportFocusConfig = supportFocusConfig;
                }

                public int getFocusMode() {
                    return focusMode;
                }

                public void setFocusMode(int focusMode) {
                    this.focusMode = focusMode;
                }

                public List<Integer> getFocusModeList() {
                    return focusModeList;
                }

                public void setFocusModeList(List<Integer> focusModeList) {
                    this.focusModeList = focusModeList;
                }

                public int getFocusScene() {
                    return focusScene;
                }

                public void setFocusScene(int focusScene) {
                    this.focusScene = focusScene;
                }

                public int[] getFocusSceneList() {
                    return focusSceneList;
                }

                public void setFocusSceneList(int[] focusSceneList) {
                    this.focusSceneList = focusSceneList;
                }
            }
        }
    }
}
