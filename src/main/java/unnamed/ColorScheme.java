/*
 * Mutable static colours as 0xRRGGBB ints, shared by the screens for backgrounds, highlights,
 * text, links and dividers; changing a field affects every later paint that reads it.
 */
package unnamed;

/**
 * 颜色方案类，包含应用程序UI使用的各种颜色值
 * 定义了背景色、强调色、文本色等颜色
 */
public final class ColorScheme {
    /** 普通背景颜色 */
    public static int bgColor = 16777215;
    /** 强调色，用于高亮元素 */
    public static int accentColor = 3830999;
    /** 普通文本颜色 */
    public static int textColor = 0;
    /** 高亮文本颜色（如选中项的文本） */
    public static int highlightTextColor = 16777215;
    /** 阴影颜色 */
    public static int shadowColor = 0;
    /** 普通链接颜色 */
    public static int linkColor = 255;
    /** 获得焦点的链接颜色 */
    public static int focusColor = 3830999;
    public static int selectedTextColor = 16777215;
    /** 选中框颜色 */
    public static int selectedColor = 3830999;
    public static int dividerColor = 3355443;
}
