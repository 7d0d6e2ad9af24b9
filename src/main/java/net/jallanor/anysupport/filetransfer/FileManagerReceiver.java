package net.jallanor.anysupport.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import net.jallanor.anysupport.util.AnySupportLog;

public class FileManagerReceiver extends BroadcastReceiver
{
	private final String TAG = "FileManagerReceiver";
	public static final String FILE_TRANSFER_INTENT = "net.jallanor.anysupport.action.FILE_TRANSFER";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AnySupportLog.i(TAG, "onReceive");
		// Only the file-transfer action opens a file. Other actions are just logged.
		if (intent.getAction().equals(FILE_TRANSFER_INTENT))
		{
			AnySupportLog.i(TAG, "onReceive net.jallanor.anysupport.action.FILE_TRANSFER file path "
					+ intent.getExtras().getString("file_path", null));
			startMediaActvity(context, intent);
		}
	}

	// 파일열고 인텐트 날린다.
	public void startMediaActvity(Context context, Intent get_intent)
	{

		String filepath = get_intent.getExtras().getString("file_path", null);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(filepath));
		// The MIME type comes from the text after the last dot, with its case normalised, so a
		// name with spaces or other letters keeps its type. Without a known extension the type
		// may be null.
		String lowerPath = checkMimeType(filepath);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerPath.substring(lowerPath.lastIndexOf(".") + 1));
		AnySupportLog.i(TAG, "onReceive uri getPath " + uri.getPath() + " type " + type);
		intent.setDataAndType(uri, type);
		// Needed because a receiver's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try
		{
			context.startActivity(intent);
		} catch (Exception e)
		{
			AnySupportLog.e(TAG, "not found Activity " + e.toString());
		}
	}

	/**
	 * Lowercases only the text after the last dot, e.g. "dir/A.TXT" becomes "dir/A.txt". A name
	 * with no dot is returned unchanged.
	 */
	public String checkMimeType(String filepath)
	{
		int index;
		String result;
		String extension;
		index = filepath.lastIndexOf(".");
		if (index < 0)
		{
			// 확장자 없으면 그냥 리턴한다.
			result = filepath;
			AnySupportLog.w(TAG, "checkMimeType " + result);
		} else
		{
			// urioid.TXT -> urioid.txt
			extension = filepath.substring(index + 1);
			result = filepath.substring(0, index + 1);
			result += extension.toLowerCase();
		}
		return result;
	}

}
