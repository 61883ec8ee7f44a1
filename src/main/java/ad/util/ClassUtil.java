/*
 * Reports whether a class name cannot be loaded by the current class loader.
 */
package ad.util;

public class ClassUtil {

    /**
     * 判断是否存在指定的class
     * @param classPath class路径
     * @return 有或者没有
     */
    public static boolean isClassMissing(String classPath) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // True means the class was not found.
        return (clazz == null);
    }
}
