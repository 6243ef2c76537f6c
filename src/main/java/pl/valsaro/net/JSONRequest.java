/*
 * Describes a request: its JSON body via toJSON, the service method name, and through R the type
 * its reply is read into; it also holds the key names used in bodies and replies.
 */
package pl.valsaro.net;

public interface JSONRequest<R extends JSONDeserializable> extends JSONSerializable {

    public final class KeysReq {
        public static final String EMPTY_OBJECT = "{}";

        public static final String ID = "Id";
        public static final String DATE = "Date";
        public static final String OBJECTS = "Objects";
        public static final String COLUMNS = "Columns";
        public static final String GRUPS = "Groups";
        /**
         * IDS shares the string of ID, so both name the same field.
         */
        public static final String IDS = "Id";
        public static final String FROM = "From";
        public static final String TO = "To";
        public static final String DATE_FROM = "DateFrom";
        public static final String TOP = "Top";
        public static final String DATE_TO = "DateTo";
        public static final String ZOOM_LEVEL = "ZoomLevel";
        public static final String ANGLE_FACTOR = "AngleFactor";
        public static final String DISTANCE_FACTOR = "DistanceFactor";

        private KeysReq() {
        }
    }

    public final class KeysResp {
        /**
         * Replies use upper-case "ID", unlike the request key "Id".
         */
        public static final String ID = "ID";

        private KeysResp() {
            //not called
        }
    }

    /**
     * HttpUtils puts this into the methodName query parameter.
     */
    String getMethodName();
}
