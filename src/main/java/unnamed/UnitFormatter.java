/*
 * Turns a byte count into short text: below 1024 as whole bytes with B, otherwise as a float in K
 * or M, cut, not rounded, to two decimals.
 */
package unnamed;

/**
 * 单位格式化工具，用于格式化文件大小等数值
 * 单例模式提供访问
 */
public final class UnitFormatter {

    private static UnitFormatter instance = null;

    public static UnitFormatter getInstance() {
        if (instance == null)
            instance = new UnitFormatter();
        return instance;
    }

    /**
     * 格式化文件大小
     * @param size 字节大小
     * @return 格式化后的大小字符串（如：1.23K、4.56M）
     */
    public static String formatSize(int size) {
        int i = 0;
        i = size / 1024;
        float f = 0.0f;
        StringBuffer sb = new StringBuffer();
        if (size < 1024) {
            sb.append(size).append("B");
        } else {
            // M is chosen only when size/1024 exceeds 1024, so exactly 1048576 gives "1024.0K";
            // 1300 gives 1.2695312 and then "1.26K".
            if (i > 1024) {
                f = size * 1f / (1024 * 1024);
                sb.append(f).append("M");
            } else {
                f = size * 1f / 1024;
                sb.append(f).append("K");
            }
        }

        String number = sb.toString();

        String unit = number.charAt(sb.length() - 1) + "";

        int index = number.indexOf('.');
        if (index > 0) {
            // 最多保留两位小数，不含单位字符
            String n = number.substring(0, Math.min(index + 3, number.length() - 1));
            StringBuffer sb1 = new StringBuffer(n);
            sb1.append(unit);
            number = sb1.toString();
        }
        return number;
    }
}
