package app.util;

import org.apache.poi.hssf.usermodel.HSSFSheet;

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
    public void writeHeader(HSSFSheet excelSheet, List<String> header) {
        // 创建行
        HSSFRow row = excelSheet.createRow(0);
        // 创建列
        for (int i = 0; i < header.size(); i++) {
            // The header always goes into row 0. Concatenating with "" writes a null entry as the
            // text "null".
            String val = "" + header.get(i);
            // 写入列数据
            row.createCell(i).setCellValue(val);
        }
    }

    /**
     * 追加行
     *
     * @param excelSheet
     * @param row
     */
    public static void appendRow(HSSFSheet excelSheet, List<String> row) {
        // 获取当前行
        int currentRow = excelSheet.getLastRowNum();
        // 创建新行
        HSSFRow rowCurrent = excelSheet.createRow(currentRow + 1);
        // 循环写入列数据
        for (int i = 0; i < row.size(); i++) {
            // The row is created one past the index returned by getLastRowNum(). Null values are written as
            // "null".
            String val = "" + row.get(i);
            // 写入列数据
            rowCurrent.createCell(i).setCellValue(val);
        }
    }

}
