/*
 * Reads one timetable Excel file on background tasks, writes the resulting subjects and timetable
 * entries to the database, and reports back through FinishReadDataListen. Student files take a
 * single task. Teacher files take two steps: TeacherNameTask lists the teachers for the caller to
 * choose from, and then readDataTeacher with the chosen index runs TeacherSheetTask. All tasks of
 * one instance share the progress dialog and teacherFile, so the sheet step reuses the file that
 * the name step opened.
 */
package com.alverio.ictusocial.tkb.readExcel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.database.WriteDatabase;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.TimeTable;

import com1.util.Var;

import java.util.ArrayList;

public class ReadDataIntoDataBase{
	public static String TAG = ReadDataIntoDataBase.class.getSimpleName();
	public static boolean DEBUG = true;
	
	public static byte LOAD_STUDETN_FILE = 0;
	public static byte LOAD_TEACHER_FILE = 1;
	public static byte LOAD_TEACHER_NAME = 2;
	
	/**
	 * Reported to the listener; it comes from a student file, or from the teacher name passed to
	 * readDataTeacher.
	 */
	private String userName = null;
	/**
	 * Taken from the student file, or built from the teacher sheet's getDonVi value and the
	 * teacher name.
	 */
	private String userId = null;
	
	public static final int MODE_READ_TEACHER_NAME = 0;
	public static final int MODE_READ_TEACHER_DATA = 1;
	
	private FinishReadDataListen finishReadDataListen;
	
	private String filePath;
	private int typeUser;
	private boolean addData = false;
	
	private Context context;
	private ArrayList<Subject> listSubject;
	private ArrayList<TimeTable> listTimeTable;
	private ProgressDialog progress;
	/**
	 * Created by whichever teacher task runs first and kept for the later sheet read.
	 */
	private TearcherExcelFile teacherFile;
	
	public interface FinishReadDataListen{
		void onFinishReadData(String userName, String userId, String error);
		void onFinisReadListTeacherName(ArrayList<String> listTeacher);
	}
	
	public ReadDataIntoDataBase(Context context, String urlFile, int typeUser, boolean addData) {
		this.context = context;
		this.filePath = urlFile;
		this.typeUser = typeUser;
		this.addData = addData;
		init();
	}
	
	private void init(){
		progress = new ProgressDialog(context);
		// Not cancelable, so the dialog stays until a task or write callback dismisses it.
		progress.setCancelable(false);
	}

	public void readData(){
		// typeUser is compared with LOAD_STUDETN_FILE; any other value is read as a teacher file,
		// starting with the teacher list.
		if (this.typeUser == LOAD_STUDETN_FILE) {
			new StudentFileTask().execute();
		}else{
			readDataTeacher(-1, null);
		}
	}
	
	public void readDataTeacher(int indexSheet, String userName){
		this.userName = userName;
		// A negative index asks for the teacher list; a zero or positive index reads that sheet,
		// and for example 1 reaches open as the short value 1.
		if(indexSheet < 0){
			new TeacherNameTask().execute();
		}else{
			new TeacherSheetTask().execute(indexSheet);
		}
	}
	
	public void setOnFinishReadDataListener(FinishReadDataListen listen) {
		this.finishReadDataListen = listen;
	}
	
	
	class StudentFileTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progress.isShowing()) {
				progress.setMessage(context.getResources().getString(R.string.reading));
				progress.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			StudentExcelFile excelFile = new StudentExcelFile(filePath);
			// Both open and checkTypeFile must pass, and checkTypeFile runs only after a
			// successful open; either failure is reported as a format error, while a failed
			// readFile is reported as a read error.
			if (excelFile.open() && excelFile.checkTypeFile()) {
				if (excelFile.readFile()) {
					ReadDataIntoDataBase.this.userName = excelFile.getUser();
					ReadDataIntoDataBase.this.userId = excelFile.getUserId();
					listSubject = excelFile.getListSubject();
					listTimeTable = excelFile.getListTimeTable();
				}else{
					progress.dismiss();
					error = context.getResources().getString(R.string.error_read_file);
				}
			}else{
				progress.dismiss();
				error = context.getResources().getString(R.string.error_file_format);
			}
			return error;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			// Only a successful read reaches the database; on an error the listener is not called
			// and only a toast is shown.
			if(error == null){
				WriteDatabase.init().setDatabaseListener(new WriteDatabase.DatabaseListener() {
					@Override
					public void onStart() {
						progress.setMessage(Var.getString(context, R.string.start_write_data));
					}
					
					@Override
					public void onFinish(String error) {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						// The error from the write, null on success, is passed on with the name
						// and id read above.
						finishReadDataListen.onFinishReadData(userName, userId, error);
					}
				}).writeIntoDataBase(listSubject, listTimeTable, addData);
			}else{
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class TeacherNameTask extends AsyncTask<Void, Void, Void>{
		
		private ArrayList<String> listTeacher;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progress.isShowing()) {
				progress.setMessage("Đang đọc dữ liệu...");
				progress.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (teacherFile == null) {
				teacherFile = new TearcherExcelFile(filePath);
			}
			// A null list marks a failed read; onPostExecute then shows a toast instead of calling
			// the listener.
			listTeacher = teacherFile.getListTeacher();
			if (listTeacher == null) {
				progress.dismiss();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progress.isShowing()) {
				progress.dismiss();
			}
			if (listTeacher != null) {
				finishReadDataListen.onFinisReadListTeacherName(listTeacher);
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.error_read_file), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class TeacherSheetTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progress.isShowing()) {
				progress.setMessage("Đang đọc dữ liệu...");
				progress.show();
			}
		}
		
		@Override
		protected String doInBackground(Integer... integers) {
			String error = null;
			// If the name step has not run on this instance, the file is created and its teacher
			// list is read before the sheet is opened, which leaves the same state the name step
			// would.
			if(teacherFile == null){
				teacherFile = new TearcherExcelFile(filePath);
				teacherFile.getListTeacher();
			}
			if (teacherFile.open(integers[0].shortValue())) {
				// The id is derived from getDonVi of the opened sheet and the teacher name given
				// to readDataTeacher.
				userId = User.updateIdTeacherVersionCode40(teacherFile.getDonVi(),userName);
				listSubject = teacherFile.getListSubject();
				listTimeTable = teacherFile.getListTimeTable();
			}else{
				progress.dismiss();
				error = context.getResources().getString(R.string.error_read_file);
			}
			return error;
		}
		
		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			if(error == null){
				WriteDatabase.init().setDatabaseListener(new WriteDatabase.DatabaseListener() {
					@Override
					public void onStart() {
						progress.setMessage(Var.getString(context, R.string.start_write_data));
					}
					
					@Override
					public void onFinish(String error) {
						// Here the listener is called before the dialog is dismissed, the reverse
						// of the student task's order.
						finishReadDataListen.onFinishReadData(userName, userId, error);
						if (progress.isShowing()) {
							progress.dismiss();
						}
					}
				}).writeIntoDataBase(listSubject , listTimeTable, addData);
			}else{
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
