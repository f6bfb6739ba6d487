/*
 * Region code strings kept as public constants. All six are six-character digit strings, and the
 * region each one stands for is given in its trailing comment.
 */
package com.draviza.sdk.open;

public class GameRegion {
    public static final String REGION_KR      = "000082";     // 韩国
    public static final String REGION_JP      = "000081";     // 日本
    public static final String REGION_US      = "000001";     // 美国
    public static final String REGION_GLOBAL  = "000083";     // 全球  
    public static final String REGION_CN      = "000086";     // 大陆
    public static final String REGION_HT      = "886852";     // 港台
}
