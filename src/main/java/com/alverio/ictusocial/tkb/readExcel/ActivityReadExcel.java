/*
 * Lets the user pick .xls timetable files, either from a list of the Download folder built by init
 * or through the system picker, and imports them through ReadDataIntoDataBase as student or
 * teacher data, depending on which button was pressed. Each file goes through ok, which creates a
 * new reader and makes this activity its listener. Teacher files first come back through
 * onFinisReadListTeacherName, so that a sheet can be chosen and then read via openSheet. Several
 * picked files wait in pickedFiles and are read one per successful onFinishReadData; after the
 * last one, the user is saved and the activity closes.
 */
package com.alverio.ictusocial.tkb.readExcel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.customview.DialogBuilderBottom;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.object.User;

import com1.util.Var;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityReadExcel extends BaseActivity implements
		View.OnClickListener, ReadDataIntoDataBase.FinishReadDataListen {
	
	/**
	 * Request code matched in onRequestPermissionsResult; FILE_SELECT_CODE plays the same role for
	 * the picker result in onActivityResult.
	 */
	private final static int REQUEST_READWRITE_STORAGE = 2;
	private static final int FILE_SELECT_CODE = 1;
	/**
	 * Reader of the file currently being imported. It is replaced on every ok call, and openSheet
	 * reads the chosen teacher sheet through whichever reader is stored here.
	 */
	private ReadDataIntoDataBase readDataIntoDataBase;
	/**
	 * Read in ok at each import and passed to the reader as its add flag.
	 */
	private RadioButton radAdd;
	/**
	 * Set by the button pressed in onClick before any dialog opens, and saved with the user after
	 * a successful import.
	 */
	private int typeUser = User.VAL_TYPE_STUDENT;
	/**
	 * Parallel arrays filled by init: the name at index i is shown in the dialog, and the path at
	 * the same index is imported. They stay null when the Download folder cannot be listed.
	 */
	private String [] listFileName;
	private String [] listFilePath;
	// files picked together, read one after another
	private ArrayList<String> pickedFiles = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_excel);
		connectView();
		// Reads the file list right away when both storage permissions are held; otherwise it asks
		// for them and leaves the list to onRequestPermissionsResult.
		hasPermissions();
		init();
	}
	
	private void hasPermissions(){
		int readPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int writePer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if(readPer == PackageManager.PERMISSION_GRANTED && writePer == PackageManager.PERMISSION_GRANTED){
			init();
		}else{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READWRITE_STORAGE);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_READWRITE_STORAGE){
			// Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the order of
			// the request; a refusal closes the activity.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				init();
			}else{
				finish();
			}
		}
	}
	
	private void init(){
		File downFolder = new File(Environment.getExternalStorageDirectory()+"/Download");
		System.out.println("file:"+downFolder);
		// listFiles returns null when the folder is missing or cannot be read, and the arrays are
		// then left as they were.
		File [] files = downFolder.listFiles();
		int filter = 0;
		
		if(files != null){
			// Two passes: the first counts matches to size the arrays, and the second fills them.
			// With a.xls, b.txt and c.xls, the count is 2 and the arrays hold a.xls and c.xls at
			// indexes 0 and 1. endsWith is case-sensitive, so names ending in .XLS or .xlsx are
			// left out.
			for (File file : files) {
				if(file.getName().endsWith(".xls"))
					filter++;
			}
			listFileName = new String[filter];
			listFilePath = new String[filter];
			filter = 0;
			for (File file : files) {
				if(file.getName().endsWith(".xls")){
					listFileName[filter] = file.getName();
					listFilePath[filter] = file.getAbsolutePath();
					filter ++;
				}
			}
		}
	}

	private void connectView() {
		// The help page is loaded from the app assets into a WebView that is added at run time to
		// the placeholder layout.
		WebView webView = new WebView(context);
		LinearLayout layout = (LinearLayout) findViewById(R.id.webview_choosefile);
		layout.addView(webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/choosefile.html");
		findViewById(R.id.btn_choose_file_teacher).setOnClickListener(this);
		findViewById(R.id.btn_choose_file_student).setOnClickListener(this);
		radAdd = (RadioButton) findViewById(R.id.radAdd);
		TextView textNotify = (TextView) findViewById(R.id.tv_notify);
		getNotify();
		setupToolbar();
	}

	private void setupToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			mToolbar.setTitle(context.getResources().getString(R.string.note));
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}
	
	private void getNotify() {
	}


	@Override
	public void onClick(View v) {
		// Both buttons share the same flow and differ only in typeUser, which must be set before
		// the dialog so that ok passes the right type.
		switch (v.getId()) {
		case R.id.btn_choose_file_student:
			typeUser = User.VAL_TYPE_STUDENT;
			chooseFileAndUpload();
			break;
		case R.id.btn_choose_file_teacher:
			typeUser = User.VAL_TYPE_TEACHER;
			chooseFileAndUpload();
			break;
		}
	}

	private void chooseFileAndUpload() {
		// With Download files available, tapping one imports it directly; the positive button, and
		// the empty case below, open the system picker instead.
		if (listFileName != null && listFileName.length > 0) {
			new DialogBuilderBottom(context, R.style.MyAppDialog)
					.setTitle(R.string.select_file)
					.setItems(listFileName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ok(listFilePath[which]);
				}
			})
					.setPositiveButton(Var.getString(context, R.string.select_forder),
							new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showChooseFile();
				}
			}).create().show();
		} else {
			new DialogBuilderBottom(context, R.style.MyAppDialog)
					.setTitle(R.string.select_file)
					.setMessage(R.string.no_file_excel)
					.setPositiveButton(Var.getString(context, R.string.select_forder),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showChooseFile();
								}
							}).create().show();
		}
	}

	private void showChooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multiple selection is only requested where the platform has the extra; onActivityResult
		// handles both single and multiple results.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		try {
		    startActivityForResult(Intent.createChooser(intent, Var.getString(context, R.string.select_file)),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.no_es, Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled picks skip the import; the superclass is called in
		// every case.
		if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// files left from a pick that failed are not read again
			pickedFiles.clear();
			// With several items selected, getData() is null and the items are in getClipData();
			// they are imported one after another, starting with the first.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && uri == null) {
				ClipData clip = data.getClipData();
				int n = clip.getItemCount();
				for (int i = 0; i < n; i++) {
					Uri u = clip.getItemAt(i).getUri();
					if (u != null) {
						pickedFiles.add(getFilePath(u));
					}
				}
			} else if (uri != null) {
				pickedFiles.add(getFilePath(uri));
			}
			if (!pickedFiles.isEmpty()) {
				ok(pickedFiles.remove(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The readers open files by path, so a picked content address is copied into the cache first.
	 */
	private String getFilePath(Uri uri) {
		// Non-content addresses, such as file addresses, are used through their path as they are.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			// createTempFile gives each content pick its own uniquely named file in the cache
			// directory, so a file waiting in pickedFiles is not overwritten by the next copy.
			File file = File.createTempFile("import", ".xls", getCacheDir());
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read returns end of stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			// If the copy fails, the raw path of the address is returned instead.
			return uri.getPath();
		}
	}
	
	/**
	 * Starts one import with a new reader that carries the current typeUser and add choice, with
	 * this activity as its listener. Student files end in onFinishReadData; teacher files first
	 * end in onFinisReadListTeacherName.
	 */
	private void ok(String uri){
		boolean add = radAdd.isChecked();
		System.out.println("add = "+ add);
		readDataIntoDataBase = new ReadDataIntoDataBase(context, uri, typeUser, add);
		readDataIntoDataBase.setOnFinishReadDataListener(this);
		readDataIntoDataBase.readData();
	}
	
	/**
	 * Continues a teacher import on the reader made by the latest ok call, reading the sheet at
	 * the given position for the named teacher.
	 */
	private void openSheet(int position, String string) {
		readDataIntoDataBase.readDataTeacher(position, string);
	}
	
	@Override
	public void onFinishReadData(String userName, String id, String error) {
		// Called after the database write, with error null on success. On an error, only a toast
		// is shown and the remaining queue is not read.
		if(error == null && !pickedFiles.isEmpty()){
			// the next picked file is added to the ones already read
			radAdd.setChecked(true);
			ok(pickedFiles.remove(0));
		}else if(error == null){
			/**
			 * Ghi lai token timetable cho lop:
			 */
			User user = new User();
			// The id and name reported by the reader, from the student file or from the chosen
			// teacher, become the saved login user.
			user.setId(id).setName(userName);
			user.setTokenLogin("TOKEN_TEACHER");
			user.setTypeUser(typeUser);
			Var.saveUserLogin(context, user);
			Var.toast(context, R.string.read_excel_success);
			// Timetable consumers are told to refresh, then the activity closes and
			// AlarmManagerSetup runs a check with the current time.
			Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
			finish();
			new AlarmManagerSetup(context).alarmCheckWork(Calendar.getInstance());//Update TKB cho thong bao
		}else{
			Var.toast(context, error);
		}
	}
	
	@Override
	public void onFinisReadListTeacherName(ArrayList<String> list) {
		if (list == null) {
			return;
		}
		// Each teacher name is offered, and its position in the list is used as the sheet index,
		// so picking the second of A and B calls openSheet(1, "B").
		final String[] arrTeacher = list.toArray(new String[list.size()]);
		new DialogBuilderBottom(context, R.style.MyAppDialog)
				.setTitle(R.string.who_teacher)
				.setItems(arrTeacher,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						openSheet(which, arrTeacher[which]);
					}
				}).create().show();
	}
}
