/*
 * Rate-limits actions per key through a shared static map of each key's last accepted time;
 * removeDelay clears a key and updateOldTime restamps it to now.
 */
package com.privedor.time;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckDelay {
    public static Map<String, Date> oldTimeMap = new HashMap<String, Date>();

    public static boolean checkDelay(String key, long denyTime) {
        Date oldTime = oldTimeMap.get(key);
        Date currentTime = new Date();

        boolean res = true;
        // Only accepted calls restamp: with denyTime 1000, a call 400 ms after the stamp returns
        // false, and the window still counts from the old stamp.
        if ((oldTime == null) || (currentTime.getTime() - oldTime.getTime()) > denyTime) {
            oldTimeMap.put(key, currentTime);
        } else {
            res = false;
        }
        return res;
    }

    public static void removeDelay(String key) {
        oldTimeMap.remove(key);
    }

    public static void updateOldTime(String key) {
        oldTimeMap.put(key, new Date());
    }

}
