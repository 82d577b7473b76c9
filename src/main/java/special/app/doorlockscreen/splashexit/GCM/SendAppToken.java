/*
 * Registers a device token with the server's app_maker endpoint using Globals.APP_ID. Callers
 * start it with execute(token). doInBackground forwards to postToken, and onPostExecute forwards
 * to onPostResult, which does nothing beyond the superclass. The task's result is always null, so
 * success shows only through the saved preference and the statusCode and responseJson fields.
 */
package special.app.doorlockscreen.splashexit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import special.app.doorlockscreen.splashexit.Global.Globals;

/**
 * Posts app_id and a device_token form field to url off the main thread. If the JSON reply has
 * status true, the "token" preference is set.
 */
public class SendAppToken extends AsyncTask<String, Void, Void> {

	int statusCode;
	private String url=Globals.serverAddress + "/service/app_maker";

	InputStream inputStream;
	JSONObject responseJson;
	Context context;
	public SendAppToken(Context context) {
		this.context=context;
	}
	@Override
	protected Void doInBackground(String... strings) {

		return postToken(strings);
	}

	@Override
	protected void onPostExecute(Void result) {

		onPostResult(result);

	}

	protected Void postToken(String... strings) {
		// strings[0] is the device token; calling with no arguments throws here.
		Log.i("Token", strings[0]);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response;

		// A failure while sending the request returns early and leaves the preference unchanged.
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("app_id", Globals.APP_ID));
			nameValuePairs.add(new BasicNameValuePair("device_token", strings[0]));


			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();

		} catch (Exception e) {
			Log.e("Fail bg1", e.toString());
			return null;
		}
		try {

			inputStream = response.getEntity().getContent();

			// The body is decoded as ISO-8859-1, and its lines are joined without separators
			// before JSON parsing.
			BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream, "iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				System.out.println(sb);
			}
			inputStream.close();

			responseJson = new JSONObject(sb.toString());
			Log.e("token: "," "+responseJson);
			if(responseJson!=null){
				// A parse error or a missing "status" key lands in the empty catch, so the
				// preference is set only on an explicit true.
				if(responseJson.getBoolean("status")){

				Globals.setPrefBoolean(context, "token", true);
				}
			}
		} catch (Exception e) {

		} finally {
			// Releases the HTTP client's connections once the response has been read or reading
			// has failed.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	protected void onPostResult(Void result) {
		super.onPostExecute(result);
	}


}
