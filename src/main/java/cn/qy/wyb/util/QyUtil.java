/*
 * Maps numeric business-type codes to print categories, display labels and paper sizes.
 * isPrintFile and isPicFile take the code as a String and parse it, while getPrintContent and
 * getPrintPageType take an int and return an empty string for any code they do not list.
 */
package cn.qy.wyb.util;

public class QyUtil {

    /**
     * 是否是打印文件类型
     */
    public static boolean isPrintFile(String bizType) {
        // Integer.parseInt throws NumberFormatException on null, empty, padded or non-numeric
        // text, so "12" returns true but " 12" throws.
        int bizTypeInt = Integer.parseInt(bizType);
        if (bizTypeInt == 11 || bizTypeInt == 12 || bizTypeInt == 21 || bizTypeInt == 22) {
            return true;
        }
        return false;
    }

    /**
     * 是否是打印图片类型
     */
    public static boolean isPicFile(String bizType) {
        int bizTypeInt = Integer.parseInt(bizType);
        // Photo codes 30, 40 and 50 pass neither this check nor isPrintFile.
        if (bizTypeInt == 60 || bizTypeInt == 70) {
            return true;
        }
        return false;
    }

    /**
     * 获取打印内容
     */
    public static String getPrintContent(int bizType) {
        String content = "";
        // Codes 11 and 21 are black-and-white documents and 12 and 22 colour ones; an unlisted
        // code such as 99 reaches default and yields "".
        switch (bizType) {
            //文档打印
            case 12:
            case 22:
                content = "彩色文档打印";
                break;
            case 11:
            case 21:
                content = "黑白文档打印";
                break;

            case 60:
                content = "黑白图片打印";
                break;
            case 70:
                content = "彩色图片打印";
                break;

            case 50:
                content = "2寸照片";
                break;
            case 40:
                content = "1寸照片";
                break;
            case 30:
                content = "6寸照片";
                break;
            default:
                break;
        }
        return content;
    }

    //纸张规格
    public static String getPrintPageType(int bizType) {
        String pageType = "";
        // Photo codes 30, 40 and 50 get different sizes in getPrintContent but share one
        // photo-paper label here, while 60 and 70 use A4 like codes 11 and 12.
        switch (bizType) {
            //文档打印
            case 12:
            case 11:
                pageType = "A4";
                break;
            case 22:
            case 21:
                pageType = "A3";
                break;
            //图片打印
            case 60:
            case 70:
                pageType = "A4";
                break;
            case 50:
            case 40:
            case 30:
                pageType = "高清6寸照片纸";
                break;
            default:
                break;
        }
        return pageType;
    }
}
