package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileIntents
{
	/**
	 * Unlike the document builders, this one clears the activities above the target instead of
	 * starting a new task, and adds two integer extras set to 0. Callers must handle a null return
	 * when the file does not exist.
	 */
	public static Intent createAudioIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			// The authority must match a FileProvider declared in the manifest, and the file must
			// lie under one of its configured paths, or getUriForFile throws
			// IllegalArgumentException.
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			// Explicitly grants read access on the content Uri to the named package, in addition
			// to the grant flag added to the intent below.
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
		// Lets the activity that receives the intent read the content Uri while it handles it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setDataAndType(data, "audio/*");
		
		return intent;
	}
	
	/**
	 * Same steps as the other document builders, with the application/x-chm type.
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an Activity.
	 */
	public static Intent createChmIntent(Context context, String path) {
 	
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		it.setDataAndType(data,"application/x-chm");
		
		
		return it;
	}
	
	/**
	 * createIntentForExtension sends xls, xlsx and excel here, and all three get the
	 * application/vnd.ms-excel type.
	 */
	public static Intent createExcelIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		it.setDataAndType(data,"application/vnd.ms-excel");
		return it;
	}
	
	/**
	 * Takes everything after the last dot as the extension, with case kept. For
	 * /sdcard/a.b/report.PDF the extension is PDF, which matches no branch, so the result is null.
	 * For a path with no dot, the whole path becomes the extension. For report. the trailing empty
	 * piece is dropped, so the extension is report.
	 */
	public static Intent createIntentForPath(Context context, String path) {			
		String[] pathParts = path.split("\\.");
		String extension = pathParts[pathParts.length - 1];
		
		return createIntentForExtension(context, path, extension);
	}
    
    /**
     * Returns null when the extension is not one of pdf, xls, xlsx, excel, doc, docx, ppt, pptx or
     * zip, and also when the chosen builder finds no file. The audio, video, image, chm, rar and
     * html builders are not reached from here and must be called directly.
     */
    public static Intent createIntentForExtension(Context context, String path, String extension) {
    	
        Intent intent = null;
    	
    	if ("pdf".equals(extension)){
			intent = createPdfIntent(context, path);
		} else if ("xls".equals(extension) || "xlsx".equals(extension) || "excel".equals(extension)) {
			intent = createExcelIntent(context, path);
		} else if ("doc".equals(extension) || "docx".equals(extension)) {
			intent = createWordIntent(context, path);
		} else if ("ppt".equals(extension) || "pptx".equals(extension)) {
			intent = createPowerPointIntent(context, path);
		} else if ("zip".equals(extension)) {
			intent = createZipIntent(context, path);
		}
        
        return intent;
    }
    
	/**
	 * The Uri is built only from the path string: scheme content, authority
	 * com.android.htmlfileprovider and the path as the encoded path. File existence is not checked
	 * and no read grant is added, so this method always returns an intent.
	 */
	public static Intent createHtmlIntent(Context context, String path) {
    	Uri data = Uri.parse(path).buildUpon()
		                .encodedAuthority("com.android.htmlfileprovider")
		                .scheme("content")
		                .encodedPath(path).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType( data, "text/html");
        return intent;		
	}
	
	public static Intent createImageIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		it.setDataAndType(data, "image/*");

	    return it;
	}
	
	/**
	 * createIntentForExtension selects this builder for the pdf extension.
	 */
	public static Intent createPdfIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        it.setDataAndType(data,"application/pdf");
	    return it;
	}
	
	/**
	 * Selected for both ppt and pptx, which both get the application/vnd.ms-powerpoint type.
	 */
	public static Intent createPowerPointIntent(Context context, String path) {
		 Intent it=new Intent(Intent.ACTION_VIEW);
		 it.addCategory("android.intent.category.DEFAULT");
		 it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Uri data = null;
			File file = new File(path);
			int sdk = android.os.Build.VERSION.SDK_INT; 
			if (sdk < Build.VERSION_CODES.N) {
				if (!file.exists()) {
					return null;
				}
				
				data = Uri.fromFile(file);
			} else {
				if (!file.exists()) {
					return null;
				}
				data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
				context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        it.setDataAndType(data, "application/vnd.ms-powerpoint");
		 
		 return it;
	}
	
	/**
	 * Not reachable through createIntentForExtension, so callers must ask for it directly.
	 */
	public static Intent createRarIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        it.setDataAndType(data,"application/x-rar-compressed");
		
		return it;
	}
	
	public static Intent createVideoIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setDataAndType(data, "video/*");
		
		return intent;
	}
	
	/**
	 * Selected for both doc and docx, which both get the application/msword type.
	 */
	public static Intent createWordIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		it.setDataAndType(data,"application/msword");
		return it;
	}
	
	/**
	 * Selected for the zip extension.
	 */
	public static Intent createZipIntent(Context context, String path) {
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addCategory("android.intent.category.DEFAULT");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri data = null;
		File file = new File(path);
		int sdk = android.os.Build.VERSION.SDK_INT; 
		if (sdk < Build.VERSION_CODES.N) {
			if (!file.exists()) {
				return null;
			}
			
			data = Uri.fromFile(file);
		} else {
			if (!file.exists()) {
				return null;
			}
			
			data = FileProvider.getUriForFile(context, "com.valleto.classes.valleto.fileProvider", file);
			context.grantUriPermission("com.valleto.classes.valleto", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		it.setDataAndType(data,"application/zip");
		return it;
	}
}
