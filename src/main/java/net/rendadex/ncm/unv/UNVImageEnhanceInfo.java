/*
 * Jackson reads and writes this mapping. Data's any-setter gathers each key that has no field of
 * its own, in arrival order, and its any-getter writes those keys back beside Sharpness. A Data
 * with a changed sharpness can then be sent without dropping the device's other enhance settings.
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
 * Mapping for an image-enhance reply: Response, then Data. Only Sharpness is mapped; Data keeps
 * every other key in otherFields, so writing Data back sends them unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVImageEnhanceInfo {
    /**
     * The alias acts only when reading, letting the reply's capitalised Response key fill this
     * field.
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
         * Also read-only as an alias: the reply's Data key fills this field.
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
             * Named Sharpness both when read and when written; stays 0 when the reply lacks the
             * key.
             */
            @JsonProperty("Sharpness")
            private int sharpness;

            /**
             * A LinkedHashMap, so the device's keys go back in the order they arrived.
             */
            private Map<String, Object> otherFields = new LinkedHashMap<>();

            public int getSharpness() {
                return sharpness;
            }

            public void setSharpness(int sharpness) {
                this.sharpness = sharpness;
            }

            /**
             * Each entry is written as a key of Data itself, not inside a nested otherFields
             * object.
             */
            @JsonAnyGetter
            public Map<String, Object> getOtherFields() {
                return otherFields;
            }

            /**
             * Called once for each Data key without a mapped field; a repeated key keeps its last
             * value.
             */
            @JsonAnySetter
            public void setOtherField(String key, Object value) {
                otherFields.put(key, value);
            }
        }
    }
}
