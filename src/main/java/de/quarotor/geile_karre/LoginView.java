/*
 * A login screen. A text link opens a registration page in the browser. The login button checks
 * the credentials on a background thread while a progress dialog is shown. A null result shows an
 * error alert and keeps the screen open. Any other result is returned with RESULT_OK to the
 * activity that started this one, and the screen closes. Dialog work is posted back to the UI
 * thread with runOnUiThread.
 */
package de.quarotor.geile_karre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.LoginElement;

public class LoginView extends Activity implements OnClickListener {

	private String token = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginview);
		
		Button btnLogin = (Button) this.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		TextView txtRegister = (TextView)this.findViewById(R.id.txtRegister);
		txtRegister.setTextColor(Color.BLUE);
		txtRegister.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtRegister:
			
			Intent request = new Intent(Intent.ACTION_VIEW);
			request.setData(Uri.parse("http://www.autoportal.example/registrierung.php?ref=App"));
			startActivity(request);
			
			break;
		case R.id.btnLogin:
			// The dialog stays up until one of the two outcomes below dismisses it.
			final ProgressDialog progressDialog = ProgressDialog.show(v.getContext(), "", "Lade. Bitte warten...", false);
			Runnable loginRequest = new Runnable(){
				   @Override
				   public void run() {
				     	BMWService service = new BMWService();
				     	// The fields are read when the thread runs, after the dialog has appeared.
				     	EditText txtUser = (EditText)findViewById(R.id.txtUser);
				     	EditText txtPasswort = (EditText)findViewById(R.id.txtPasswort);
				     	// The network call blocks this worker thread, not the UI.
				     	LoginElement result = service.getLogin(txtUser.getText().toString(), txtPasswort.getText().toString());
				     	// A null result is the only failure signal checked; any non-null element
				     	// counts as a successful login.
				     	if(result == null) {
				     		LoginView.this.runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					        		progressDialog.dismiss();
					        		final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LoginView.this);

					        		dlgAlert.setMessage("Login fehlgeschlagen.");
					        		dlgAlert.setTitle("Fehler...");
					        		dlgAlert.setPositiveButton("OK", null);
					        		dlgAlert.setCancelable(true);
					        		dlgAlert.create().show();
				        		}
				        	});
				     	} else {
				     		
				     		LoginView.this.runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					        		progressDialog.dismiss();
				        		}
				        	});
				     		
				     		Intent mIntent = new Intent(LoginView.this, Home.class);
				     		// For this putExtra call to compile, LoginElement must be Serializable
				     		// or Parcelable.
				     		mIntent.putExtra("result", result);
				     		// The result reaches only an activity that started this screen for a
				     		// result.
				     		LoginView.this.setResult(RESULT_OK,mIntent);
				     		LoginView.this.finish();
				     	}
				   }
				};
				// A null thread group means the thread joins the current thread's group.
				Thread thread =  new Thread(null, loginRequest, "Load");
				thread.start();
			
			break;
		}
	}

}
