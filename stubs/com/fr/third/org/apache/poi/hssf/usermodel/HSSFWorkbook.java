/*
 * Relocated copy of an outside library: hands on to Apache POI (org.apache.poi.hssf.usermodel.HSSFWorkbook).
 * POI's HSSFWorkbook is final, so this class holds one and hands every Workbook call on to it.
 */
package com.fr.third.org.apache.poi.hssf.usermodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * An Excel 97-2003 (.xls) workbook under the name that the .xls exporters cast to. It is a
 * {@link org.apache.poi.ss.usermodel.Workbook} that hands each call on to a real POI HSSFWorkbook;
 * {@link #getHSSFWorkbook()} gives that workbook for the HSSF-only calls (palette, patriarch...).
 */
public class HSSFWorkbook implements org.apache.poi.ss.usermodel.Workbook {

    /**
     * Every Sheet, Row, Cell, CellStyle and Font handed out by the methods below belongs to this
     * inner POI workbook, not to this wrapper. So sheet.getWorkbook() gives that POI HSSFWorkbook,
     * and a cast of it to this class fails. In the library class, the sheet's workbook is the very
     * object the caller created.
     */
    private final org.apache.poi.hssf.usermodel.HSSFWorkbook workbook;

    /** A new, empty workbook. */
    public HSSFWorkbook() {
        this(new org.apache.poi.hssf.usermodel.HSSFWorkbook());
    }

    /** A workbook read from an .xls stream. */
    public HSSFWorkbook(InputStream in) throws IOException {
        this(new org.apache.poi.hssf.usermodel.HSSFWorkbook(in));
    }

    /** Wraps a POI workbook. */
    public HSSFWorkbook(org.apache.poi.hssf.usermodel.HSSFWorkbook workbook) {
        if (workbook == null) {
            throw new IllegalArgumentException("workbook");
        }
        this.workbook = workbook;
    }

    /** The POI workbook that this one hands its calls on to. */
    public org.apache.poi.hssf.usermodel.HSSFWorkbook getHSSFWorkbook() {
        return workbook;
    }

    @Override
    public int addOlePackage(byte[] a0, String a1, String a2, String a3) throws IOException {
        return workbook.addOlePackage(a0, a1, a2, a3);
    }

    @Override
    public int addPicture(byte[] a0, int a1) {
        return workbook.addPicture(a0, a1);
    }

    @Override
    public void addToolPack(org.apache.poi.ss.formula.udf.UDFFinder a0) {
        workbook.addToolPack(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet cloneSheet(int a0) {
        return workbook.cloneSheet(a0);
    }

    @Override
    public void close() throws IOException {
        workbook.close();
    }

    @Override
    public org.apache.poi.ss.usermodel.CellStyle createCellStyle() {
        return workbook.createCellStyle();
    }

    @Override
    public org.apache.poi.ss.usermodel.DataFormat createDataFormat() {
        return workbook.createDataFormat();
    }

    @Override
    public org.apache.poi.ss.formula.EvaluationWorkbook createEvaluationWorkbook() {
        return workbook.createEvaluationWorkbook();
    }

    @Override
    public org.apache.poi.ss.usermodel.Font createFont() {
        return workbook.createFont();
    }

    @Override
    public org.apache.poi.ss.usermodel.Name createName() {
        return workbook.createName();
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet createSheet() {
        return workbook.createSheet();
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet createSheet(String a0) {
        return workbook.createSheet(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Font findFont(boolean a0, short a1, short a2, String a3, boolean a4, boolean a5, short a6, byte a7) {
        return workbook.findFont(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    @Override
    public int getActiveSheetIndex() {
        return workbook.getActiveSheetIndex();
    }

    @Override
    public List<? extends org.apache.poi.ss.usermodel.Name> getAllNames() {
        return workbook.getAllNames();
    }

    @Override
    public List<? extends org.apache.poi.ss.usermodel.PictureData> getAllPictures() {
        return workbook.getAllPictures();
    }

    @Override
    public org.apache.poi.ss.usermodel.CellReferenceType getCellReferenceType() {
        return workbook.getCellReferenceType();
    }

    @Override
    public org.apache.poi.ss.usermodel.CellStyle getCellStyleAt(int a0) {
        return workbook.getCellStyleAt(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.CreationHelper getCreationHelper() {
        return workbook.getCreationHelper();
    }

    @Override
    public int getFirstVisibleTab() {
        return workbook.getFirstVisibleTab();
    }

    @Override
    public org.apache.poi.ss.usermodel.Font getFontAt(int a0) {
        return workbook.getFontAt(a0);
    }

    @Override
    public boolean getForceFormulaRecalculation() {
        return workbook.getForceFormulaRecalculation();
    }

    @Override
    public org.apache.poi.ss.usermodel.Row.MissingCellPolicy getMissingCellPolicy() {
        return workbook.getMissingCellPolicy();
    }

    @Override
    public org.apache.poi.ss.usermodel.Name getName(String a0) {
        return workbook.getName(a0);
    }

    @Override
    public List<? extends org.apache.poi.ss.usermodel.Name> getNames(String a0) {
        return workbook.getNames(a0);
    }

    @Override
    public int getNumCellStyles() {
        return workbook.getNumCellStyles();
    }

    @Override
    public int getNumberOfFonts() {
        return workbook.getNumberOfFonts();
    }

    @Override
    public int getNumberOfFontsAsInt() {
        return workbook.getNumberOfFontsAsInt();
    }

    @Override
    public int getNumberOfNames() {
        return workbook.getNumberOfNames();
    }

    @Override
    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    @Override
    public String getPrintArea(int a0) {
        return workbook.getPrintArea(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet getSheet(String a0) {
        return workbook.getSheet(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet getSheetAt(int a0) {
        return workbook.getSheetAt(a0);
    }

    @Override
    public int getSheetIndex(String a0) {
        return workbook.getSheetIndex(a0);
    }

    @Override
    public int getSheetIndex(org.apache.poi.ss.usermodel.Sheet a0) {
        return workbook.getSheetIndex(a0);
    }

    @Override
    public String getSheetName(int a0) {
        return workbook.getSheetName(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.SheetVisibility getSheetVisibility(int a0) {
        return workbook.getSheetVisibility(a0);
    }

    @Override
    public org.apache.poi.ss.SpreadsheetVersion getSpreadsheetVersion() {
        return workbook.getSpreadsheetVersion();
    }

    @Override
    public boolean isHidden() {
        return workbook.isHidden();
    }

    @Override
    public boolean isSheetHidden(int a0) {
        return workbook.isSheetHidden(a0);
    }

    @Override
    public boolean isSheetVeryHidden(int a0) {
        return workbook.isSheetVeryHidden(a0);
    }

    @Override
    public int linkExternalWorkbook(String a0, org.apache.poi.ss.usermodel.Workbook a1) {
        return workbook.linkExternalWorkbook(a0, a1);
    }

    @Override
    public void removeName(org.apache.poi.ss.usermodel.Name a0) {
        workbook.removeName(a0);
    }

    @Override
    public void removePrintArea(int a0) {
        workbook.removePrintArea(a0);
    }

    @Override
    public void removeSheetAt(int a0) {
        workbook.removeSheetAt(a0);
    }

    @Override
    public void setActiveSheet(int a0) {
        workbook.setActiveSheet(a0);
    }

    @Override
    public void setCellReferenceType(org.apache.poi.ss.usermodel.CellReferenceType a0) {
        workbook.setCellReferenceType(a0);
    }

    @Override
    public void setFirstVisibleTab(int a0) {
        workbook.setFirstVisibleTab(a0);
    }

    @Override
    public void setForceFormulaRecalculation(boolean a0) {
        workbook.setForceFormulaRecalculation(a0);
    }

    @Override
    public void setHidden(boolean a0) {
        workbook.setHidden(a0);
    }

    @Override
    public void setMissingCellPolicy(org.apache.poi.ss.usermodel.Row.MissingCellPolicy a0) {
        workbook.setMissingCellPolicy(a0);
    }

    @Override
    public void setPrintArea(int a0, String a1) {
        workbook.setPrintArea(a0, a1);
    }

    @Override
    public void setPrintArea(int a0, int a1, int a2, int a3, int a4) {
        workbook.setPrintArea(a0, a1, a2, a3, a4);
    }

    @Override
    public void setSelectedTab(int a0) {
        workbook.setSelectedTab(a0);
    }

    @Override
    public void setSheetHidden(int a0, boolean a1) {
        workbook.setSheetHidden(a0, a1);
    }

    @Override
    public void setSheetName(int a0, String a1) {
        workbook.setSheetName(a0, a1);
    }

    @Override
    public void setSheetOrder(String a0, int a1) {
        workbook.setSheetOrder(a0, a1);
    }

    @Override
    public void setSheetVisibility(int a0, org.apache.poi.ss.usermodel.SheetVisibility a1) {
        workbook.setSheetVisibility(a0, a1);
    }

    @Override
    public Iterator<org.apache.poi.ss.usermodel.Sheet> sheetIterator() {
        return workbook.sheetIterator();
    }

    @Override
    public void write(OutputStream a0) throws IOException {
        workbook.write(a0);
    }
}
