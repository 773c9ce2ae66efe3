/*
 * Runs a chain of asynchronous steps. The add-photo button opens a chooser, and its camera or
 * gallery result lands in onActivityResult. addPicture then shrinks that picture into mPictures
 * and adds a thumbnail row. The upload button walks mPictures by index through uploadPicture,
 * gathering the server's names in mFileNames. The last reply hands the joined names to the loader
 * made in onActivityCreated, whose callbacks close the progress dialog and, on success, empty the
 * form. The two lists and the dialog are shared by all of these callbacks.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.http.engine.RequestParams;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.OnNavigateFromFragmentListener;
import com.jalraro.favechic.loader.AddFaveMomentLoader;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

/**
 * Tab 3: pictures from the camera or the gallery and a description. Upload sends the pictures one
 * by one to the media server, which answers each with its stored file name, and then stores the
 * names with the description as one fave moment.
 */
public class FragmentAddFaveMoments extends BaseFragment implements View.OnClickListener,
		OnLoadListener<LoginDao> {

	/**
	 * Folder under the public Pictures directory where camera shots are written.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "Favechic";

	/**
	 * Request codes told apart in onActivityResult. Results with any other code are ignored there.
	 */
	private final int SELECT_FILE = 1;
	private final int REQUEST_CAMERA = 0;

	private LinearLayout lyContainer;
	private EditText inpDescription;

	/**
	 * Set before the camera starts, as the file the camera writes into, or from the gallery
	 * result. addPicture reads it.
	 */
	private Uri _selectedImageUri;
	/**
	 * Scaled bitmaps in the order they were added. Upload sends them in this order, and they are
	 * cleared only after the moment is stored.
	 */
	private List<Bitmap> mPictures = new ArrayList<Bitmap>();
	/**
	 * Names returned by the media server, in the same order as mPictures. Cleared at the start of
	 * each upload.
	 */
	private List<String> mFileNames = new ArrayList<String>();

	/**
	 * Created in onActivityCreated and used only after the last picture has uploaded.
	 */
	private AddFaveMomentLoader mLoader;
	/**
	 * Shown for the whole upload chain. Dismissed by onUploadFailed or by the loader's
	 * onLoadFinish.
	 */
	private ProgressDialog pDialog;

	public FragmentAddFaveMoments() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_fave_moments, container, false);
		lyContainer = (LinearLayout) view.findViewById(R.id.lyContainer);
		inpDescription = (EditText) view.findViewById(R.id.inpDescription);
		view.findViewById(R.id.btnAddPhoto).setOnClickListener(this);
		view.findViewById(R.id.btnUpload).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader reports back to this fragment through the OnLoadListener methods below.
		mLoader = new AddFaveMomentLoader(mContext);
		mLoader.setListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any other click is the upload button.
		if (v.getId() == R.id.btnAddPhoto) {
			showImageDialog();
			return;
		}
		// Upload needs at least one picture and a description that is not blank once trimmed. For
		// example, three spaces count as empty.
		if (mPictures.isEmpty() || inpDescription.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, "Please Complete The Data!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without this, names from an earlier chain that failed part way would be joined into the
		// new moment.
		mFileNames.clear();
		// The dialog is indeterminate and cancelable. Cancelling only hides it and does not stop
		// the requests.
		pDialog = ProgressDialog.show(mContext, null, "Uploading", true, true);
		// Starts the chain at the first picture. Each success moves on to the next index.
		uploadPicture(0);
	}

	protected void showImageDialog() {
		final String[] items = { "Take Photo", "Choose from Gallery" };

		new AlertDialog.Builder(getActivity())
				.setTitle("Add Photo")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 0 is Take Photo and any other index is Choose from Gallery,
						// matching the order of items.
						if (item == 0)
							takeFromCamera();
						else
							pickFromGallery();
					}
				}).create().show();
	}

	private void takeFromCamera() {
		// The camera app writes to this file, so the uri is saved before launch and the result's
		// data is not read for the camera.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		dir.mkdirs();
		// The time stamp is to the second, and the file is named IMG_, the stamp, then .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		_selectedImageUri = Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, _selectedImageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickFromGallery() {
		// ACTION_PICK on the external images collection, wrapped in a chooser. The chosen uri
		// comes back as the result's data.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(photoPickerIntent, "Choose a Picture"),
				SELECT_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick adds nothing.
		if (resultCode == Activity.RESULT_OK) {
			// Only the gallery result carries the uri. For the camera, the uri saved in
			// takeFromCamera is used instead.
			if (requestCode == SELECT_FILE)
				_selectedImageUri = data.getData();
			if (requestCode == SELECT_FILE || requestCode == REQUEST_CAMERA)
				addPicture();
		}
	}

	/** Reads the chosen picture, keeps it at most 1024 px on its long side and shows a thumbnail. */
	private void addPicture() {
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(_selectedImageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Shrinks the long side to 1024 px and never enlarges. For example, 4000x3000 gives
			// scale 0.256 and becomes 1024x768, while 800x600 keeps scale 1.
			float scale = Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			mPictures.add(bitmap);

			// The thumbnail is 100x100 raw pixels, center-cropped, and added after the earlier
			// thumbnails.
			ImageView imgView = new ImageView(mContext);
			imgView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setImageBitmap(bitmap);
			lyContainer.addView(imgView);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Uploads picture index as the avatar upload does; each stored name is collected, and after the
	 * last one the moment is stored.
	 */
	private void uploadPicture(final int index) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Each upload encodes the kept bitmap afresh as JPEG at quality 90.
		mPictures.get(index).compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

		RequestParams params = new RequestParams();
		// The user id from preferences is sent with every picture.
		params.put("id", PrefUtils.getIdValue(mContext));
		// Sent as a file part named uploaded, with file name upload.jpg and type image/jpeg.
		params.put("uploaded", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
				"upload.jpg", "image/jpeg");

		FaveClient.post(mContext, "http://media.shop.example/media/xmlimagesupload.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						// A reply without an images element counts as a failure even when the
						// status reports success.
						String fileName = readImageName(content);
						if (fileName == null) {
							onUploadFailed();
						} else {
							mFileNames.add(fileName);
							// Uploads run one after another, so mFileNames keeps the order of
							// mPictures. With two pictures, index 0 starts index 1, and index 1
							// calls the loader.
							if (index + 1 < mPictures.size())
								uploadPicture(index + 1);
							else
								mLoader.addFaveMoment(Integer.parseInt(PrefUtils.getIdValue(mContext)),
										TextUtils.join(",", mFileNames),
										inpDescription.getText().toString().trim());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A transport failure ends the chain. The pictures stay, so pressing
						// upload again starts over from the first one.
						Logger.log(error);
						onUploadFailed();
					}
				});
	}

	/** The stored file name is the text of the reply's images element. */
	private String readImageName(String content) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			// Scans events up to the first images start tag. nextText returns its text, and a
			// nested element makes it throw, which lands in the catch.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser.getName().equals("images"))
					return parser.nextText();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		// Reached on parse errors or when no images element appears.
		return null;
	}

	/**
	 * Ends the chain by closing the dialog and telling the user. Collected names stay until the
	 * next upload clears them.
	 */
	private void onUploadFailed() {
		if (pDialog != null)
			pDialog.dismiss();
		Toast.makeText(mContext, "Upload failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadSucces(List<LoginDao> list, Bundle extra) {
		Toast.makeText(mContext, "Upload moment success", Toast.LENGTH_SHORT).show();
		// The form is emptied only after the server has stored the moment.
		mPictures.clear();
		lyContainer.removeAllViews();
		inpDescription.getEditableText().clear();
		// Personal holds the FAVE MOMENTS page, where the new moment shows.
		if (isAdded())
			((OnNavigateFromFragmentListener) getActivity()).onNavigate(2);
	}

	@Override
	public void onLoadFailed(Bundle extras, Exception ex) {
		// Shows the loader's error text, stored under the key made from Log.ERROR. Without extras,
		// nothing is shown.
		if (extras != null)
			Toast.makeText(mContext, extras.getString(String.valueOf(Log.ERROR)), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinish(Bundle extras) {
		// Closes the dialog that the upload chain opened, once the loader reports it is done.
		if (pDialog != null)
			pDialog.dismiss();
	}
}
