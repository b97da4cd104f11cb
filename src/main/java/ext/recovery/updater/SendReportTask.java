package ext.recovery.updater;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Sends a bug report as a url-encoded HTTP POST from an AsyncTask. onPreExecute shows a progress
 * dialog stored in BugReport.progressDialog, and doInBackground posts the first list passed to
 * execute. onPostExecute closes the progress and shows success or failure on the report activity,
 * depending on the Boolean result.
 */
final class SendReportTask extends AsyncTask {
	final BugReport report;

	SendReportTask(BugReport arg) {
		report = arg;
	}

	private Boolean postReport(final List... nameValuePairs) {
            // Only the first list passed to execute is sent, and it must be an ArrayList holding
            // NameValuePair items, or the cast fails.
            ArrayList<NameValuePair> pairs = (ArrayList)nameValuePairs[0];

            final HttpParams Httpparams = new BasicHttpParams();
            HttpProtocolParams.setVersion(Httpparams, HttpVersion.HTTP_1_1);
            // The protocol content charset and the form body encoding are both UTF-8.
            HttpProtocolParams.setContentCharset(Httpparams, "utf-8");

            HttpClient httpclient = new DefaultHttpClient(Httpparams);
            String url = "http://www.bugreports.example/send_report.php";

            final HttpPost httppost = new HttpPost(url);
            try {
       	        httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                HttpResponse resp = httpclient.execute(httppost);
                HttpEntity resEntity = resp.getEntity();
                
                InputStream ris = resEntity.getContent();
                BufferedInputStream bis = new BufferedInputStream(ris);
		// The response body is read one byte at a time into a buffer that starts at 20 bytes and
		// grows as needed.
		ByteArrayBuffer baf = new ByteArrayBuffer(20);

		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		 }
		
		// The bytes are decoded with the platform default charset.
		String resultado = new String(baf.toByteArray());
		// Success means the body contains "ok" anywhere; for example, a body of "ok\n" counts as
		// sent.
		if (resultado.contains("ok")){
		    return true;
		} else {
		    return false;
		}
        
    } catch (ClientProtocolException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        // The connection manager is shut down on every path, including the early returns above.
        httpclient.getConnectionManager().shutdown();
    }
    
    // Any exception is printed and ends here as false.
    return false;
}

	@Override
	protected Object doInBackground(Object... params) {
		return postReport((List[]) params);
	}

	protected void onPostExecute(Object result) {
		// postReport never returns null, so the unboxing in the test below cannot fail.
		final Boolean done = (Boolean) result;
		BugReport.dismissProgress();
		if (done) {
			BugReport.showSendSuccess(report);
		} else {
			report.showSendFailure();
		}
	}

	protected void onPreExecute() {
		BugReport.progressDialog = new ProgressDialog(report);
		BugReport.progressDialog.setCanceledOnTouchOutside(false);
		BugReport.progressDialog.setTitle(report.getString(R.string.reports_sending));
		BugReport.progressDialog.show();
	}

}
