/*
 * Shows an image file in an AlertDialog with optional save and share buttons. newInstance puts the
 * path and texts into the argument bundle, onCreate copies them into fields, and onCreateDialog
 * decodes the file into myBitmap and wires the buttons. Share sends the file as image/jpeg through
 * an ACTION_SEND chooser. Save hands myBitmap to VelroraCloudUtils.saveScreenshot and, if
 * setNotification was called before the click, posts a notification that opens the saved file;
 * otherwise a failed save shows a toast.
 */
package com.velrora.sdk.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrora.R;
import com.velrora.cloud.plugin.util.VelroraCloudUtils;

import java.io.File;

public class ShareScreenshotFragment extends DialogFragment
{
    /**
     * Bundle keys; onCreate reads SHOW_AS_DIALOG with a default of true, and newInstance does not
     * set it.
     */
    private static final String IMAGE_PATH = "PATH";
    private static final String DIALOG_TITLE = "DIALOG_TITLE";
    private static final String DIALOG_SAVE = "DIALOG_SAVE";
    private static final String DIALOG_SHARE = "DIALOG_SHARE";
    private static final String SHOW_AS_DIALOG = "SHOW_AS_DIALOG";

    private String mImagePath;
    private String mDialogTitle;
    private String mDialogSaveText;
    private String mDialogShareText;
    private String mNotificationMessage;
    private String mNotificationTitle;
    /**
     * Stays -1 until setNotification supplies an icon, and it is only used when hasNotification is
     * true.
     */
    private int mSmallIconResource = -1;
    private Intent mSharingIntent = null;
    private boolean hasNotification = false;

    /**
     * The decoded image is shared by the preview and the save handler; it stays null when the file
     * does not exist.
     */
    private Bitmap myBitmap;

    public static ShareScreenshotFragment newInstance(String imagePath, String dialogTitleText, String dialogSaveButtonText,
            String dialogShareButtonText)
    {
        ShareScreenshotFragment fragment = new ShareScreenshotFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_PATH, imagePath);
        args.putString(DIALOG_TITLE, dialogTitleText);
        args.putString(DIALOG_SAVE, dialogSaveButtonText);
        args.putString(DIALOG_SHARE, dialogShareButtonText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments every text field stays null, and onCreateDialog needs mImagePath
        // because it builds a File from it.
        if (getArguments() != null)
        {
            mImagePath = getArguments().getString(IMAGE_PATH);
            mDialogTitle = getArguments().getString(DIALOG_TITLE);
            mDialogSaveText = getArguments().getString(DIALOG_SAVE);
            mDialogShareText = getArguments().getString(DIALOG_SHARE);
            setShowsDialog(getArguments().getBoolean(SHOW_AS_DIALOG, true));
        }
    }

    /**
     * Provide an alternative {@link Intent} to start when clicking the share button. Overrides the
     * default of sharing the image as picture.
     */
    public void setSharingIntent(Intent intent)
    {
        mSharingIntent = intent;
    }

    /**
     * Add String notification when a picture is saved
     */
    public void setNotification(int smallIconResource, String title, String message)
    {
        mSmallIconResource = smallIconResource;
        mNotificationTitle = title;
        mNotificationMessage = message;
        hasNotification = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Image
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        File imgFile = new File(mImagePath);
        // A missing file still yields a dialog with an empty image; only a file that exists but
        // fails to decode dismisses it.
        if (imgFile.exists())
        {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if (myBitmap != null)
                imageView.setImageBitmap(myBitmap);
            else
                dismiss();
        }

        // Buttons
        android.content.DialogInterface.OnClickListener shareClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A caller-supplied intent is reused but forced to ACTION_SEND, and each click
                // overwrites its type and EXTRA_STREAM.
                if (mSharingIntent == null)
                {
                    mSharingIntent = new Intent(Intent.ACTION_SEND);
                }
                else
                {
                    mSharingIntent.setAction(Intent.ACTION_SEND);
                }

                mSharingIntent.setType("image/jpeg");
                mSharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
                startActivity(Intent.createChooser(mSharingIntent, mDialogShareText));
            }
        };

        android.content.DialogInterface.OnClickListener saveClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // saveScreenshot returns a path string or null, and null leads to the failure
                    // toast below.
                    String imgURI = VelroraCloudUtils.saveScreenshot(myBitmap, getActivity());

                    // Display a notification if desired
                    if (imgURI != null)
                    {
                        if (hasNotification)
                        {
                            Intent resultIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            resultIntent.setDataAndType(Uri.fromFile(new File(imgURI)), "image/jpeg");
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // Request code 100 with FLAG_IMMUTABLE; the intent views the saved
                            // file as image/jpeg in a new task.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 100, resultIntent, PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                            .setSmallIcon(mSmallIconResource)
                            .setContentTitle(String.format(mNotificationTitle, imgURI))
                            .setContentText(String.format(mNotificationMessage, imgURI))
                            .setLargeIcon(myBitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(myBitmap));
                            mBuilder.setAutoCancel(true);

                            mBuilder.setContentIntent(resultPendingIntent);

                            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 1 is fixed, so each later save replaces the earlier notification.
                            mNotificationManager.notify(1, mBuilder.build());
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.MSGE_IMAGE_SAVE_FAILED), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    // Any exception from saving or building the notification ends in the same
                    // toast as a null result.
                    Toast.makeText(getActivity(), getString(R.string.MSGE_IMAGE_SAVE_FAILED), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(imageView);
        // Each button and the title are added only when their text is non-null; save takes the
        // negative slot and share takes the positive slot.
        if (mDialogSaveText != null)
        {
            builder.setNegativeButton(mDialogSaveText, saveClick);
        }
        if (mDialogShareText != null)
        {
            builder.setPositiveButton(mDialogShareText, shareClick);
        }
        if (mDialogTitle != null)
        {
            builder.setTitle(mDialogTitle);
        }

        return builder.create();
    }
}
