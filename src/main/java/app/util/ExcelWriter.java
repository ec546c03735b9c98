package app.util;

import i.a.b.c.c.g_2;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;

//Description: excel写入
public class ExcelWriter {
    /**
     * Volatile for the double-checked lock in getInstance.
     */
    public static volatile ExcelWriter sInstance;


    public static ExcelWriter getInstance() {
        //开启同步加锁
        if (sInstance == null) {
            synchronized (ExcelWriter.class) {
                if (sInstance == null) {
                    sInstance = new ExcelWriter();
                }
            }
        }
        return sInstance;
    }

    /**
     * 写入表头
     *
     * @param excelSheet
     * @param header
     */
    public void writeHeader(g_2 excelSheet, List<String> header) {
        // 创建行
        HSSFRow row = excelSheet.d(0);
        // 创建列
        for (int i = 0; i < header.size(); i++) {
            // The header always goes into row 0. Concatenating with "" writes a null entry as the
            // text "null".
            String val = "" + header.get(i);
            // 写入列数据
            row.createCell_2(i).C(val);
        }
    }

    /**
     * 追加行
     *
     * @param excelSheet
     * @param row
     */
    public static void appendRow(g_2 excelSheet, List<String> row) {
        // 获取当前行
        int currentRow = excelSheet.i();
        // 创建新行
        HSSFRow rowCurrent = excelSheet.d(currentRow + 1);
        // 循环写入列数据
        for (int i = 0; i < row.size(); i++) {
            // The row is created one past the index returned by i(). Null values are written as
            // "null".
            String val = "" + row.get(i);
            // 写入列数据
            rowCurrent.createCell_2(i).C(val);
        }
    }

}
