/*
 * Jackson maps a UNV focus reply. Each key in Data other than Mode reaches otherFields through the
 * any-setter, in order, and the any-getter writes those keys back as Data's own keys next to Mode.
 * Changing Mode and writing Data back then leaves the device's other focus settings as they were.
 */
package net.rendadex.ncm.unv;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mapping for a focus reply: Response, then Data. Only Mode is mapped; Data keeps every other key
 * in otherFields, so writing Data back sends them unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVImageFocusInfo {
    /**
     * Alias only: when reading, the reply's Response key fills this field.
     */
    @JsonAlias("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Response {

        /**
         * When reading, the reply's Data key fills this field through the alias.
         */
        @JsonAlias("Data")
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public class Data {

            /**
             * Read and written under the key Mode; 0 when the reply has no such key.
             */
            @JsonProperty("Mode")
            private int mode;

            /**
             * Kept in arrival order so the keys return to the device in the same order.
             */
            private Map<String, Object> otherFields = new LinkedHashMap<>();

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            /**
             * These entries are written flat, as keys of Data beside Mode.
             */
            @JsonAnyGetter
            public Map<String, Object> getOtherFields() {
                return otherFields;
            }

            /**
             * Collects each unmapped Data key; a key repeated in one reply keeps its last value.
             */
            @JsonAnySetter
            public void setOtherField(String key, Object value) {
                otherFields.put(key, value);
            }
        }
    }
}
