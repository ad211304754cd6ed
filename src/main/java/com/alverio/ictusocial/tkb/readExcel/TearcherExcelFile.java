/*
 * Reads teacher timetables from a workbook that holds one sheet per teacher. getListTeacher()
 * loads the workbook into the shared field and collects each sheet's teacher name. open(index)
 * then selects one sheet, checks its header cells, and walks its rows. Rows with a blank STT cell
 * carry the date range for the rows below them, and other rows are expanded by readRow() into one
 * TimeTable per matching date. Subjects are shared across rows by name, with ids numbered in order
 * of first appearance.
 */
package com.alverio.ictusocial.tkb.readExcel;

import android.util.Log;

import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.TimeTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class TearcherExcelFile {
	private Workbook workbook;
	private Sheet sheet;
	private String fileName;
	
	/**
	 * map subjet. <br>key: subject name</br>.
	 */
	private HashMap<String, Subject> mapSubject = new HashMap<String, Subject>();
	private ArrayList<Subject> listSubject = new ArrayList<Subject>();
	
	private ArrayList<TimeTable> listTimeTable = new ArrayList<TimeTable>();
	
	//// SETUP CONTANT
	private short colSTT = 0;
	/**
	 * Subject name and class share column 1; the class is the text inside the last parentheses.
	 */
	private short colSubjectName = 1;
	private short colClassName = 1;
	private short colTc = 2;
	private short colDayOfWeek = 3;
	private short colTime = 4;
	private short colPlace = 5;
	/**
	 * The teacher name and colDonVi cells sit at the same position on every sheet.
	 */
	private short colTeacher = 2;
	private short rowTeacher = 5;
	private short colDonVi = 2;
	private short rowDonVi = 6;
	
	/**
	 * Rows 7 and 9 of column 0 are header cells that checkFile compares with textCheck1 and
	 * textCheck2.
	 */
	private short rowBegin = 10;
	private short colCheck = 0;
	private short rowCheck1 = 7;
	private short rowCheck2 = 9;
	private String textCheck1 = "L";
	private String textCheck2 = "STT";
	//// END SETUP CONTANT
	private static String tag = "ExcelFileTeacher";
	public static boolean DEBUG = true;
	public TearcherExcelFile(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Must run before open(index), because it loads the workbook field. Returns an empty list when
	 * the file does not exist and null when parsing fails or memory runs out.
	 */
	public ArrayList<String> getListTeacher() {
		File workbookFile = new File(fileName);
		ArrayList<String> listTeacher = new ArrayList<String>();
		if(workbookFile.exists()) {
			try 
			{
				workbook = Workbook.getWorkbook(workbookFile);
				int countSheet = workbook.getNumberOfSheets();
				System.out.println(countSheet);
				for(int i = 0; i < countSheet; i++) {
					System.out.println(i);
					Sheet shir = workbook.getSheet(i);
					String temp = getCellData(shir, colTeacher, rowTeacher);
					// Stops at the first sheet whose teacher cell cannot be read, so list
					// positions match sheet indexes up to that point.
					if(temp == null) {
						break;
					}
					listTeacher.add(temp);
				}
			}catch(BiffException | IOException |OutOfMemoryError e) {
				System.out.println("error read file to get teacher");
				return null;
			}
		} 
		Log.d(tag,"read list teacher ok");
		return listTeacher;
	}
	/**
	 * The end date is the last 10 characters, and the start date is the 10 characters ending 15
	 * before the end. For 40 characters, these are characters 15–24 and 30–39, with 5 characters
	 * between them.
	 */
	private Date[] getSpaceTime(String data) {
		return new Date[] {
				DateAdapter.init().toDate(data.substring(data.length()-25, data.length()-15)).getTime(),
				DateAdapter.init().toDate(data.substring(data.length() - 10, data.length())).getTime(),
		};
	}
	
	private String getSubjectName(int currentRow) {
		return getCellData(sheet,colSubjectName, currentRow);
	}
	/**
	 * Returns null when the cell cannot be read; otherwise same parsing as the student reader, so
	 * "Math(ABC)" gives "ABC".
	 */
	private String getClassName(int currentRow) {
		String data = getCellData(sheet,colClassName, currentRow);
		if(data != null) {
			int i = data.length() - 1;
			while (i > 0 && data.charAt(i) != '(') {
				i--;
			}
			return data.substring(i + 1, data.length() - 1);
		}
		return null;
	}
	/**
	 * read current row within the given date range
	 * @param currentRow
	 * @param spaceTimeText
	 * <br> text ending with the start and end dates of the period
	 * @return
	 * <br>false: fail
	 * <br>true: success
	 */
	private boolean readRow(int currentRow, String spaceTimeText) {
		Date[] spaceTime = getSpaceTime(spaceTimeText);
		String strDate = getCellData(sheet,colDayOfWeek,currentRow);
		// Day numbers in the cell run 2 to 8, and 8 is folded to 1. A missing cell also gives 1.
		byte dayOfWeek = 1;
		if(strDate != null) {
			dayOfWeek = Byte.parseByte(strDate);
			if(dayOfWeek == 8)
				dayOfWeek = 1;
		}
		ArrayList<Date> listDate = DateAdapter.init().getListDateOfSpaceTime(dayOfWeek, spaceTime[0], spaceTime[1]);
		// The type is read from the subject name cell: "TH" if it contains ".TH", else "LT".
		String type = getCellData(sheet,colSubjectName, currentRow);
		if(type != null && type.contains(".TH"))
			type = "TH";
		else
			type = "LT";
		// Credits stay 0 when the cell is not a number or is missing, since parseInt throws
		// NumberFormatException for null too.
		int tc = 0;
		try{
			tc = Integer.parseInt(getCellData(sheet, colTc, currentRow));
		} catch(NumberFormatException ex) {
			ex.printStackTrace();
		}
		String subjectName = getSubjectName(currentRow);
		for(int i = 0; i < listDate.size(); i++) {
			// The first row with a given name fixes its id, credits and type. The teacher field
			// receives the class parsed from the name cell.
			if(!mapSubject.containsKey(subjectName)) {
				Subject subject = new Subject();
				subject.setSubjectId(String.valueOf(mapSubject.size()));
				subject.setSubjectName(getSubjectName(currentRow));
				subject.setSubjectTeacher(getClassName(currentRow));
				subject.setSubjectTC(tc);
				subject.setSubjectType(type);
				mapSubject.put(subjectName, subject);
			}
			TimeTable timeTable = new TimeTable();
			timeTable.setSubjectId(mapSubject.get(subjectName).getSubjectId());
			timeTable.setSubjectDate(DateAdapter.init().format(listDate.get(i)));
			timeTable.setSubjectPlace(getCellData(sheet,colPlace,currentRow));
			timeTable.setSubjectTime(getCellData(sheet,colTime,currentRow));
			timeTable.setType(TimeTable.SUBJECT_SCHOOL);
			timeTable.setTimeAlarm(DateAdapter.init().toDate(timeTable.getSubjectDate())).setAlarmOn(false);
			listTimeTable.add(timeTable);
		}
		return true;
	}
	/**
	 * Returns false without reading when the header check fails. Rows already read from an earlier
	 * sheet stay in the map and the list.
	 */
	public boolean open(short index) {
		Log.d(tag,"begin open excel file");
		sheet = workbook.getSheet(index);
		if(!checkFile()) {
			return false;
		}
		Log.d(tag,"teacher: "+getCellData(sheet,colTeacher,rowTeacher));
		int rowTotal = sheet.getRows();
		int currentRow = rowBegin;
		// header rows (empty STT cell) carry the date range for the rows below
		String spaceTimeText = null;
		while(currentRow < rowTotal) {
			String temp = getCellData(sheet,colSTT, currentRow);
			// A row that exists with a blank STT cell is a header; its column 1 text becomes the
			// date range for the following rows until the next header.
			if(temp != null && temp.equals("")) {
				spaceTimeText = getCellData(sheet,colSubjectName, currentRow);
				currentRow++;
				continue;
			}
			if(!readRow(currentRow, spaceTimeText)) {
				return false;
			}
			currentRow++;
		}
		Log.d(tag,"open file ok");
		return true;
	}
	/**
	 * Only the first character of the row 7 cell is compared, uppercased. The row 9 cell must
	 * equal textCheck2 ignoring case. A missing cell fails the check.
	 */
	private boolean checkFile() {
		String check1 = getCellData(sheet,colCheck, rowCheck1);
		String check2 = getCellData(sheet,colCheck, rowCheck2);
		if(check1 == null || check2 == null)
			return false;
		if(check1.length() > 0) {
			check1 = check1.substring(0, 1).toUpperCase();
		}
		check2 = check2.toUpperCase();
		if(!check1.equals(textCheck1) || !check2.equals(textCheck2)) {
			return false;
		}
		return true;
	}
	/**
	 * Any exception, such as a cell outside the sheet, yields null; otherwise trimmed contents,
	 * possibly "".
	 */
	private String getCellData(Sheet shet, int col, int row) {
		try{
			return shet.getCell(col, row).getContents().trim();
		}catch(Exception e) {	
			return null;
		}
	}
	public String getFileName() {
		return fileName;
	}
	/**
	 * Reads the sheet chosen by open(index) and gives "" when the cell is missing.
	 */
	public String getDonVi() {
		String value = getCellData(sheet,colDonVi, rowDonVi);
		return value==null?"":value;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Adds the map's subjects to listSubject and sorts them by numeric id, which is the order in
	 * which they first appeared.
	 */
	public ArrayList<Subject> getListSubject() {
		Iterator<String> iterator = mapSubject.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			listSubject.add(mapSubject.get(key));
		}
		Collections.sort(listSubject, new Comparator<Subject>() {
			@Override
			public int compare(Subject lhs, Subject rhs) {
				return Integer.parseInt(lhs.getSubjectId()) - Integer.parseInt(rhs.getSubjectId());
			}
		});
		return listSubject;
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<TimeTable> getListTimeTable() {
		return listTimeTable;
	}
}
