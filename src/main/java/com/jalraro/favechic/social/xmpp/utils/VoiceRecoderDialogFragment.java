/*
 * Shows a dialog with one button that toggles microphone recording. The first tap starts a
 * background thread that reads 8 kHz mono 16-bit PCM from an AudioRecord and streams it to the
 * shared audio temp file. The second tap stops the recorder, plays that file back, dismisses the
 * dialog after 400 ms and reports the destination argument to the host activity. The isRecording
 * flag is shared between the UI thread and the recording thread, and clearing it is what ends the
 * write loop. A saturation animation on the record icon follows the state, going from grayscale to
 * full colour while recording.
 */
package com.jalraro.favechic.social.xmpp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.jalraro.favechic.R;
import com.jalraro.favechic.util.FileUtils;
import com.jalraro.favechic.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

@SuppressLint("InflateParams")
public class VoiceRecoderDialogFragment extends DialogFragment
    implements View.OnClickListener {

  @InjectView(R.id.btnRecorder) Button btnRecorder;
  @InjectView(R.id.imgContent) ImageView imgContent;
  private Context mContext;
  private AudioRecord recorder;
  private Thread recordingThread;
  private ColorMatrix colorizerMatrix = new ColorMatrix();
  private Drawable mDrawable;
  /**
   * Set on the UI thread by startRecording and stopRecording and polled by the recording thread on
   * every loop pass.
   */
  private volatile boolean isRecording = false;
  int BufferElements2Rec = 1024; // want to play 2048 (2K) since 2 bytes we use only 1024
  int BytesPerElement = 2; // 2 bytes in 16bit format
  private VoiceDialogListener mListener;

  /**
   * The destination is kept in the arguments and handed back unchanged to onFinishRecording; the
   * no-argument factory leaves it null.
   */
  public static VoiceRecoderDialogFragment newInstance(String destination) {
    Bundle args = new Bundle();
    args.putString("extra_destination", destination);
    VoiceRecoderDialogFragment fragment = new VoiceRecoderDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public static VoiceRecoderDialogFragment newInstance() {
    return new VoiceRecoderDialogFragment();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mContext = activity;
    // The host activity must implement VoiceDialogListener, otherwise this cast throws
    // ClassCastException on attach.
    mListener = (VoiceDialogListener) activity;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstancaeState) {
    Dialog dialog = new Dialog(mContext, R.style.CategoryDialog);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_voice_recorder, null);
    // Views must be injected before the click listener is set, because btnRecorder is null until
    // then.
    Views.inject(this, view);
    btnRecorder.setOnClickListener(this);
    mDrawable = getResources().getDrawable(R.drawable.ic_record);
    // mDrawable has to be loaded first because setSaturation applies its filter to it; 0 starts
    // the icon in grayscale.
    setSaturation(0f);
    imgContent.setImageDrawable(mDrawable);
    dialog.setContentView(view);
    return dialog;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The minimum size is only logged; startRecording sizes its buffer from BufferElements2Rec and
    // BytesPerElement instead.
    int minBufferSize =
        AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    Logger.log(Log.INFO, "Buffer size value :" + minBufferSize);
  }

   private void startRecording() {
     // The buffer is 1024 * 2 = 2048 bytes, which equals one short[1024] read per loop pass.
     recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
         AudioFormat.ENCODING_PCM_16BIT, BufferElements2Rec * BytesPerElement);
    recorder.startRecording();
    isRecording = true;
    // Reading runs off the UI thread so the blocking read calls do not stall the dialog, and
    // background priority keeps it below UI work.
    recordingThread = new Thread(new Runnable() {
      @Override public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
          writeAudioDataToFile();
        } catch (IOException e) {
          Logger.log(e);
        }
      }
    }, "AudioRecorder Thread");
    recordingThread.start();
    // isRecording is already true at this point, so the button switches to stop and the icon
    // animates to colour.
    invalidateState();
  }

  private void writeAudioDataToFile() throws IOException {
    // Write the output audio in byte
    File outputFile = FileUtils.getAudioTempFile(mContext);
    try {
      // Deleting and recreating the file empties any earlier recording, because every session uses
      // the same temp file.
      outputFile.delete();
      outputFile.createNewFile();
    } catch (IOException e) {
      Logger.log(e);
    }
    Logger.log(Log.INFO, "Path:" + outputFile.getPath());
    short sData[] = new short[BufferElements2Rec];
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(outputFile);
    } catch (FileNotFoundException e) {
      Logger.log(e);
    }
    while (isRecording) {
      // reads the voice output from microphone into the buffer
      recorder.read(sData, 0, BufferElements2Rec);
      Logger.log(Log.DEBUG, "Short writing to file" + sData.toString());
      try {
        // writes the data to file from buffer
        byte bData[] = short2byte(sData);
        os.write(bData, 0, BufferElements2Rec * BytesPerElement);
      } catch (IOException e) {
        Logger.log(e);
      }
    }
    try {
      os.close();
    } catch (IOException e) {
    }
  }

  private void stopRecording() {
    if (null != recorder) {
      // The flag is cleared and the recording thread waited for before the recorder stops, so the
      // thread has left its loop and no longer reads from it; the null check makes repeated calls
      // do nothing.
      isRecording = false;
      try {
        recordingThread.join();
      } catch (InterruptedException e) {
        Logger.log(e);
      }
      recorder.stop();
      recorder.release();
      recorder = null;
      recordingThread = null;
      invalidateState();
    }
  }

  @Override public void onClick(View v) {
    if (isRecording) {
      stopRecording();
      // Playback runs on its own executor thread so that reading and playing the file stays off
      // the UI thread.
      Executors.newSingleThreadExecutor().execute(new Runnable() {
        @Override public void run() {
          String filePath = FileUtils.getAudioTempFile(mContext).getPath();
          try {
            VoicePlayer.playAudioFileViaAudioTrack(filePath);
          } catch (IOException e) {
            Logger.log(e);
          }
        }
      });
      // Dismissal is posted to the main looper with a 400 ms delay, the same length as the
      // saturation animation that stopRecording starts.
      Handler h = new Handler(Looper.getMainLooper());
      h.postDelayed(new Runnable() {
        @Override public void run() {
          VoiceRecoderDialogFragment.this.dismiss();
        }
      }, 400);

      // destination stays null when the fragment was created without arguments or without the
      // extra.
      if (mListener != null) {
        Bundle bundle = getArguments();
        String destination = null;
        if (bundle != null) {
          if (bundle.containsKey("extra_destination")) {
            destination = bundle.getString("extra_destination");
          }
        }
        mListener.onFinishRecording(destination);
      }
    } else {
      startRecording();
      if (mListener != null) mListener.onStartRecording();
    }
  }

  /**
   * Turns each sample into two bytes, low byte first, so 0x1234 becomes 0x34, 0x12 and -2 becomes
   * 0xFE, 0xFF. The source array is zeroed as it goes.
   */
  private byte[] short2byte(short[] sData) {
    int shortArrsize = sData.length;
    byte[] bytes = new byte[shortArrsize * 2];
    for (int i = 0; i < shortArrsize; i++) {
      bytes[i * 2] = (byte) (sData[i] & 0x00FF);
      bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
      sData[i] = 0;
    }
    return bytes;
  }

  private void invalidateState() {
    if (isRecording) {
      btnRecorder.setText(R.string.stop);
      // ObjectAnimator drives the saturation property by calling setSaturation with values from 0
      // to 1 over 400 ms.
      ObjectAnimator.ofFloat(this, "saturation", 0f, 1f).setDuration(400).start();
    } else {
      btnRecorder.setText(R.string.record);
      ObjectAnimator.ofFloat(this, "saturation", 1f, 0f).setDuration(400).start();
    }
  }

  /**
   * Must stay public so ObjectAnimator can find it by the property name saturation. A value of 0
   * renders mDrawable in grayscale and 1 in its normal colours.
   */
  public void setSaturation(float saturation) {
    colorizerMatrix.setSaturation(saturation);
    ColorMatrixColorFilter colorizerFilter = new ColorMatrixColorFilter(colorizerMatrix);
    mDrawable.setColorFilter(colorizerFilter);
  }

  /**
   * Implemented by the host activity. onStartRecording fires right after recording begins, and
   * onFinishRecording fires after it stops and receives the destination argument.
   */
  public interface VoiceDialogListener {
    void onFinishRecording(String destination);
    void onStartRecording();
  }
}
