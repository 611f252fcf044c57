/*
 * Linear membership tests for object and int arrays. The object version matches null only to null
 * and otherwise uses equals. An empty array gives false.
 */
package cn.renridex.voice.talkback;

class ArrayUtils {
    static <T> boolean contains(T[] data, T value) {
        for (T item : data) {
            if (item == null) {
                if (value == null) return true;
            } else if (value != null && item.equals(value)) return true;
        }
        return false;
    }

    static boolean contains(int[] data, int value) {
        for (int item : data) if (item == value) return true;
        return false;
    }
}
