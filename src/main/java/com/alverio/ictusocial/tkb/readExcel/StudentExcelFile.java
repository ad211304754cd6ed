/*
 * Reads one student timetable sheet from an Excel workbook and turns it into a set of subjects and
 * one TimeTable entry per class date. The caller must call open() first, then checkTypeFile(),
 * then readFile(), because each step relies on the sheet or the column layout set by the one
 * before it. checkTypeFile() tells the two supported layouts apart by text in row 5 and then sets
 * the shared column and row fields to match. readFile() walks the data rows, and readRow() expands
 * each row's date range into individual dates, sharing one Subject per distinct subject name.
 */
package com.alverio.ictusocial.tkb.readExcel;

import android.annotation.SuppressLint;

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
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class StudentExcelFile {
	
	private static String tag = "StudentExcelFile";
	private static boolean DEBUG = true;
	/**
	 * typeFile: THEO_THU, THEO_NGAY or FAIL_TYPE_FILE
	 */
	private byte typeFile;
	/**
	 * These values equal the outer loop index in getTypeFile, which returns that index directly
	 * when a layout matches.
	 */
	public static final byte THEO_THU = 0;
	public static final byte THEO_NGAY = 1;
	public static final byte FAIL_TYPE_FILE = -1;
	
	private String fileName;
	private HashMap<String, Subject> mapSubject = new HashMap<String, Subject>();
	private ArrayList<Subject> listSubject = new ArrayList<Subject>();
	
	private ArrayList<TimeTable> listTimeTable = new ArrayList<TimeTable>();
	
	private Workbook workbook;
	private Sheet sheet;
	
	private String userName = null;
	private String userId = null;
	
	//// SETUP CONTANT
	private String[] listDayOfWeek = new String[] {"", "CN", "T2", "T3", "T4", "T5", "T6", "T7"};
	
	/**
	 * The defaults match the THEO_THU layout, and setupStart overwrites them once the type is
	 * known.
	 */
	private short colSubjectName = 8;
	private short colClassName = 8;
	private short colPlace = 18;
	private short colType = 17;
	private short colTeacher = 24;
	
	private short colSpaceTime = 3;
	private short colTime = 1;
	
	private short colDayOfWeek = 0;
	
	private short colUserName = 3;
	private short rowUserName = 3;
	private short colUserId = 14;
	private short rowUserId = 3;
	/**
	 * Only getType reads this, and only for THEO_NGAY files; setupStart never changes it.
	 */
	private short colTypeNgayHoc = 4;
	
	/**
	 * Data starts at rowBegin, and the first blank cell in column colCheck at or below it ends the
	 * table.
	 */
	private int rowBegin = 6;
	private short colCheck = 1;
	
	//// END SETUP CONTANT
	
	public StudentExcelFile() {
	}
	public StudentExcelFile(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Needs a sheet loaded by open(), since the detection reads cells; returns false and leaves
	 * the layout fields alone when neither layout matches.
	 */
	public boolean checkTypeFile() {
		this.typeFile = getTypeFile();
		if(typeFile == FAIL_TYPE_FILE)
			return false;
		setupStart();
		return true;
	}
	/**
	 * get type of this file<br>
	 * @return
	 * <br>THEO_THU 0
	 * <br>THEO_NGAY 1
	 * <br>FAIL_TYPE_FILE -1
	 */
	@SuppressLint("DefaultLocale")
	private byte getTypeFile() {
		// Both layouts are checked on row 5: type 0 reads columns 0 and 1, and type 1 reads
		// columns 0 and 4. Each uppercased cell must contain its key from listKeyTypeInfo, and
		// type 0 is tried first, so it wins if both would match.
		int listCol[][] = {{0,1},{0,4}};
		final String listKeyTypeInfo[][] = {{"TH","TI"},{"SINH","M"}};
		
		String listValue[][] = new String[listKeyTypeInfo.length][listKeyTypeInfo[0].length];
		
		for(byte type = 0; type < listValue.length; type++) {
			for(int col = 0; col < listKeyTypeInfo[0].length; col++) {
				listValue[type][col] = getCellData(listCol[type][col],5);
			}
			
			 boolean checkRight = true;
			
			for(int col = 0; col < listKeyTypeInfo[0].length; col++) {
				// A null value means the cell lies outside the sheet, which counts as a mismatch.
				if(listValue[type][col] == null||!listValue[type][col].toUpperCase().contains(listKeyTypeInfo[type][col])) {
						checkRight = false;
				}
			}
			if(checkRight) {
				return type;
			}
		}
		
		return FAIL_TYPE_FILE;
	}

	/**
	 * set columns and rows for the detected file type.
	 */
	private void setupStart() {
		switch(typeFile) {
		case THEO_THU:
			//contant
			rowBegin = 6;
			colCheck = 1;
			
			colSubjectName = 8;
			colClassName = 8;
			colPlace = 18;
			colType = 17;
			colTeacher = 24;
			
			colSpaceTime = 3;
			colTime = 1;
			
			colDayOfWeek = 0;
			
			listDayOfWeek = new String[] {"", "CN", "T2", "T3", "T4", "T5", "T6", "T7"};
			
			colUserName = 3;
			rowUserName = 3;
			colUserId = 14;
			rowUserId = 3;
			break;
		// In this layout the day column holds bare digits "2" to "7" or "CN", so the lookup table
		// changes with it.
		case THEO_NGAY:
			//contant
			rowBegin = 10;
			colCheck = 0;
			
			colSubjectName = 3;
			colClassName = 4;
			colPlace = 9;
			colType = 17;
			colTeacher = 7;
	
			colSpaceTime = 10;
			colTime = 8;
			
			colDayOfWeek = 0;
			
			listDayOfWeek = new String[] {"", "CN", "2", "3", "4", "5", "6", "7"};
			
			colUserName = 2;
			rowUserName = 5;
			colUserId = 5;
			rowUserId = 5;
			break;
		}
	}
	/**
	 * A cell counts as empty only when getCell throws ArrayIndexOutOfBoundsException; a cell
	 * inside the sheet with blank contents is not empty here.
	 */
	private boolean cellEmpty(int col, int row) {
		try{
			@SuppressWarnings("unused")
			String temp = sheet.getCell(col, row).getContents();
			return false;
		}catch(ArrayIndexOutOfBoundsException ex) {
			return true;
		}
	}
	
	//get data
	private String getCellData(int col, int row) {
		// Returns null for cells outside the sheet and trimmed text, possibly "", otherwise.
		return cellEmpty(col, row)?null:sheet.getCell(col, row).getContents().trim();
	}
	/**
	 * The index into listDayOfWeek is the day number, matched without regard to case, so "t3"
	 * gives 3 in the THEO_THU layout. It returns 0 when nothing matches, and readFile treats that
	 * as a failure.
	 */
	private byte getDayOfWeek(String nameDayOfWeek) {
		for(byte i = 1; i < listDayOfWeek.length; i++) {
			if(nameDayOfWeek.equalsIgnoreCase(listDayOfWeek[i]))
				return i;
		}
		return 0;
	}
	/**
	 * Takes the first 10 and the last 10 characters as the start and end dates. For a 23-character
	 * cell, these are characters 0–9 and 13–22.
	 */
	private Date[] getSpaceTime(String data) {
		return new Date[] {
				DateAdapter.init().toDate(data.substring(0, 10)).getTime(),
				DateAdapter.init().toDate(data.substring(data.length() - 10, data.length())).getTime(),
		};
	}
	/**
	 * In THEO_THU files the name and the class share one cell. The scan walks back to the last '('
	 * and keeps the text before it, so "Math(ABC)" gives "Math". With no '(', the scan stops at 0
	 * and the result is "".
	 */
	private String getSubjectName(int currentRow) {
		String data = getCellData(colSubjectName, currentRow);
		if(typeFile == THEO_NGAY) {
			return data;
		} else {
			int i = data.length()-1;
			while (i > 0 && data.charAt(i) != '(') {
				i--;
			}
			return data.substring(0, Math.max(i, 0));
		}
	}
	/**
	 * Returns the text between the last '(' and the final character, so "Math(ABC)" gives "ABC".
	 */
	private String getClassName(int currentRow) {
		String data = getCellData(colClassName, currentRow);
		int i = data.length()-1;
		while (i > 0 && data.charAt(i) != '(') {
			i--;
		}
		return data.substring(i + 1, data.length()-1);
	}
	/**
	 * THEO_NGAY derives the type from ".TH" in column colTypeNgayHoc, giving "TH" or "LT", while
	 * THEO_THU returns the raw cell text.
	 */
	private String getType(int currentRow) {
		String data;
		switch(typeFile) {
		case THEO_NGAY:
			data = getCellData(colTypeNgayHoc, currentRow);
			if(data.contains(".TH")) {
				return "TH";
			} else {
				return "LT";
			}
		case THEO_THU:
			data = getCellData(colType, currentRow);
			return data;
		}

		return "LT";
	}
	/**
	 * open file
	 * @return
	 */
	public boolean open() {
		// Only the first sheet is used. Returns false when the file is missing or jxl cannot parse
		// it, leaving sheet unset.
		File workbookFile = new File(fileName);
		if(workbookFile.exists()) {
			try {
				WorkbookSettings ws = new WorkbookSettings();
				// Cp1252 is the character encoding jxl uses to decode the workbook's text.
				ws.setEncoding("Cp1252");
				workbook = Workbook.getWorkbook(workbookFile, ws);
				sheet = workbook.getSheet(0);
			} catch (BiffException  | IOException e) {
				return false;
			}
			return true;
		}else 
			return false;
	}
	
	
	/**
	 * read current file.
	 * @return <br>false: fail.</br>
	 * <br>true: success</br>
	 */
	public boolean readFile() {
		// The name and id stay null when their cells lie outside the sheet.
		if(!cellEmpty(colUserName, rowUserName))
			userName = getCellData(colUserName, rowUserName);
		if(!cellEmpty(colUserId, rowUserId))
			userId = getCellData(colUserId, rowUserId);
		
		int currentRow = rowBegin;
		
		// Counts rows first, so totalRow ends on the first row whose check cell is missing or
		// blank.
		int totalRow = rowBegin;
		while(!cellEmpty(colCheck, totalRow)) {
			String temp = getCellData(colCheck, totalRow);
			if(temp == null || temp.length() == 0) {
				break;
			}
			totalRow++;
		}
		byte dayOfWeek = 0;
		while(currentRow < totalRow) {
			// A blank day cell keeps the previous row's day, so several rows can share one day
			// label.
			String dow = getCellData(colDayOfWeek, currentRow);
			if(dow != null && dow.length() > 0) {
				dayOfWeek = getDayOfWeek(dow);
				// Returning early keeps the subjects and entries already added from earlier rows.
				if(dayOfWeek == 0)
					return false;
			}
			boolean flag = readRow(currentRow, dayOfWeek);
			if(!flag)
				return false;
			currentRow++;
		}
		return true;
	}
	/**
	 * read current row with day of week
	 * @param currentRow
	 * @param dayOfWeek
	 * @return
	 * <br>false: fail
	 * <br>true: success
	 */
	private boolean readRow(int currentRow, byte dayOfWeek) {
		// At least 10 characters are needed so getSpaceTime's substrings do not go out of range.
		String space = getCellData(colSpaceTime, currentRow);
		if (space == null || space.length() < 10)
			return false;
		Date[] spaceTime = getSpaceTime(space);
		// One TimeTable is built for each date returned for this weekday between the start and end
		// dates. An empty list adds nothing and still succeeds.
		ArrayList<Date> listDate = DateAdapter.init().getListDateOfSpaceTime(dayOfWeek, spaceTime[0], spaceTime[1]);
		for(int i = 0; i < listDate.size(); i++) {
			String subjectName = getSubjectName(currentRow);
			// Ids are the map size at insertion, so they run 0, 1, 2 in order of first appearance.
			// Teacher and type come from the first row carrying that name.
			if(!mapSubject.containsKey(subjectName)) {
				Subject subject = new Subject();
				subject.setSubjectId(String.valueOf(mapSubject.size()));
				subject.setSubjectName(getSubjectName(currentRow));
				subject.setSubjectTeacher(getCellData(colTeacher, currentRow));
				subject.setSubjectTC(0);
				subject.setSubjectType(getType(currentRow));
				mapSubject.put(subjectName, subject);
			}
			TimeTable timeTable = new TimeTable();
			timeTable.setSubjectId(mapSubject.get(subjectName).getSubjectId());
			timeTable.setSubjectDate(DateAdapter.init().format(listDate.get(i)));
			timeTable.setSubjectPlace(getCellData(colPlace, currentRow));
			timeTable.setSubjectTime(getCellData(colTime, currentRow));
			timeTable.setType(TimeTable.SUBJECT_SCHOOL);
			// The alarm time is the session date itself, obtained by parsing back the formatted
			// date, and the alarm starts switched off.
			timeTable.setTimeAlarm(DateAdapter.init().toDate(timeTable.getSubjectDate())).setAlarmOn(false);

			listTimeTable.add(timeTable);
			if(timeTable.getSubjectDate().equals("11/04/2016")) {
				System.out.println(subjectName+" - "+mapSubject.get(subjectName).getSubjectId());
			}
		}
		return true;
	}
	
	/**
	 * The list is refilled from the map on each call. The ids are compared as numbers, so "2"
	 * sorts before "10".
	 */
	public ArrayList<Subject> getListSubject() {
		// Returns the same internal list each time, cleared and refilled here. Because ids are
		// assigned in order of first appearance, the numeric sort restores the order in which
		// subjects first occurred.
		listSubject.clear();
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
	 * Returns the internal list itself, so changes made by the caller show in this object.
	 */
	public ArrayList<TimeTable> getListTimeTable() {
		return listTimeTable;
	}
	
	/**
	 * Replaces the list that readRow appends to and returns this so calls can be chained.
	 */
	public StudentExcelFile setListTimeTable(ArrayList<TimeTable> listTimeTable) {
		this.listTimeTable = listTimeTable;
		return this;
	}
	
	/**
	 * Stays null until readFile finds the name cell inside the sheet.
	 */
	public String getUser() {
		return userName;
	}
	public String getUserId() {
		return userId;
	}
}
