/*
 * Joins map entries into key=value pairs separated by &, in the map's iteration order and without
 * URL encoding; an empty map gives an empty string.
 */
package ad.util;

import java.util.Map;

public class QueryBuilder {
    public static String toQueryString(Map<String, String> queryArgs){
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (String key : queryArgs.keySet()){
            if (!isFirst) {
                stringBuilder.append("&");
            } else {
                isFirst = false;
            }
            stringBuilder.append(key).append("=").append(queryArgs.get(key));

        }

        return stringBuilder.toString();
    }
}
