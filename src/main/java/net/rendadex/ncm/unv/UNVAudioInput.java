/*
 * Maps an audio input JSON reply into Java objects with Jackson. A top-level Response object holds
 * a ResponseURL string and a Data object. Data carries mute, type, format, sample rate, gain and
 * count values, plus a NoiseReduction object and an AudioInputList array. Each class skips keys it
 * has no field for, so extra keys don't fail the read. Keys absent from the reply leave int fields
 * at 0 and object or array fields null, so a 0 can't be told apart from a missing key.
 */
package net.rendadex.ncm.unv;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVAudioInput {

    /**
     * JsonAlias adds the capitalised key as an accepted name, and the bean name response, taken
     * from the getter and setter, is still accepted too.
     */
    @JsonAlias("Response")
    private AudioInputResponse response;

    public AudioInputResponse getResponse() {
        return response;
    }

    public void setResponse(AudioInputResponse response) {
        this.response = response;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class AudioInputResponse {

        @JsonAlias("ResponseURL")
        private String responseUrl;

        @JsonAlias("Data")
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public String getResponseUrl() {
            return responseUrl;
        }

        public void setResponseUrl(String responseUrl) {
            this.responseUrl = responseUrl;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public class Data {
            /**
             * Flags such as IsMute are read as ints, not booleans, so callers compare numbers
             * rather than test true or false.
             */
            @JsonAlias("IsMute")
            private int isMute;

            @JsonAlias("Type")
            private int type;

            @JsonAlias("EncodeFormat")
            private int encodeFormat;

            @JsonAlias("SampleRate")
            private int sampleRate;

            @JsonAlias("InputGain")
            private int inputGain;

            @JsonAlias("AudioInputNum")
            private int audioInputNum;

            @JsonAlias("SerialInputNum")
            private int serialInputNum;

            /**
             * The alias carries the doubled I. Under Jackson's default case-sensitive matching, a
             * key spelled SerialInputList matches neither the alias nor the bean name
             * serialInputList, so it would be skipped and the array left null.
             */
            @JsonAlias("SerialIInputList")
            private int[] serialInputList;

            @JsonAlias("NoiseReduction")
            private NoiseReductionInfo noiseReduction;

            /**
             * Each entry describes one input. AudioInputNum is read separately, and nothing here
             * checks it against this array's length.
             */
            @JsonAlias("AudioInputList")
            private AudioInputInfo[] audioInputList;

            /**
             * The getter yields the property name isMute, the same as the field, so both the
             * IsMute alias and isMute fill this field.
             */
            public int getIsMute() {
                return isMute;
            }

            public void setIsMute(int isMute) {
                this.isMute = isMute;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getEncodeFormat() {
                return encodeFormat;
            }

            public void setEncodeFormat(int encodeFormat) {
                this.encodeFormat = encodeFormat;
            }

            public int getSampleRate() {
                return sampleRate;
            }

            public void setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
            }

            public int getInputGain() {
                return inputGain;
            }

            public void setInputGain(int inputGain) {
                this.inputGain = inputGain;
            }

            public int getAudioInputNum() {
                return audioInputNum;
            }

            public void setAudioInputNum(int audioInputNum) {
                this.audioInputNum = audioInputNum;
            }

            public int getSerialInputNum() {
                return serialInputNum;
            }

            public void setSerialInputNum(int serialInputNum) {
                this.serialInputNum = serialInputNum;
            }

            public int[] getSerialInputList() {
                return serialInputList;
            }

            public void setSerialInputList(int[] serialInputList) {
                this.serialInputList = serialInputList;
            }

            public NoiseReductionInfo getNoiseReduction() {
                return noiseReduction;
            }

            public void setNoiseReduction(NoiseReductionInfo noiseReduction) {
                this.noiseReduction = noiseReduction;
            }

            public AudioInputInfo[] getAudioInputList() {
                return audioInputList;
            }

            public void setAudioInputList(AudioInputInfo[] audioInputList) {
                this.audioInputList = audioInputList;
            }
        }
    }


    /**
     * One entry of AudioInputList, keyed by ID with its own Enabled and Mode ints.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AudioInputInfo {

        @JsonAlias("ID")
        private int id;

        @JsonAlias("Enabled")
        private int enabled;

        @JsonAlias("Mode")
        private int mode;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Shares the Enabled and Mode key names with AudioInputInfo but is a separate type, read only
     * from Data's NoiseReduction key, and it adds a Strength value.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NoiseReductionInfo {
        @JsonAlias("Strength")
        private int strength;

        @JsonAlias("Enabled")
        private int enabled;

        @JsonAlias("Mode")
        private int mode;

        public int getStrength() {
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
