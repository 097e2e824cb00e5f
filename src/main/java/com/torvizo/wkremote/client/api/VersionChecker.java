/*
 * Checks whether the connected device's version is below a required minimum. If it is, it asks the
 * device for its current version and may show a confirm dialog offering an update. checkVersion
 * stores the context, fragment manager and texts in shared fields, sets requesting, and sends a
 * GET to the device's version URL. VersionResponseHandler reads the reply, stores the new version
 * on the device, and either reports false or shows the dialog wired to PromptDialogListener.
 * reset() clears the stored context and fragment manager, and requesting blocks further requests
 * until a reply or failure arrives.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

import org.apache.http.Header;

public class VersionChecker {

	private static VersionChecker instance = null;

	private VersionChecker() {

	}

	public static VersionChecker getInstance() {
		if (instance == null) {
			synchronized (VersionChecker.class) {
				if (instance == null) {
					instance = new VersionChecker();
				}
			}
		}
		return instance;
	}

	/**
	 * True from sending the version request until its success or failure callback; while it is
	 * true, further outdated checks return without calling back.
	 */
	public boolean requesting = false;
	/**
	 * Kept until reset(); PromptDialogListener reads it for the app name and the toast.
	 */
	public Context context;
	private FragmentManager fragmentManager;
	private String promptMessage;
	/**
	 * Required minimum that the reply's version is compared against.
	 */
	public int currentVersion;
	String toastText;

  public final void checkVersion(Context context, int currentVersion,
                            FragmentManager fragmentManager,
                            String promptMessage,
                            String toastText, ResultCallback callback) {
    RemoteClient instance = RemoteClient.getInstance();
    DeviceInfo device = instance.getDevice();
    // With no device, returns without calling back at all.
    if (device == null) return;
    // The cached device version is checked first. For example, device 5 with required 7 goes on to
    // ask the device, while 7 with 7 reports false at once.
    if (!isOutdated(device.version, currentVersion)) {
      if (callback != null) {
        callback.onResult(false);
      }
      return;
    }

    // Comes after the outdated check, so an up-to-date device still gets its false result while a
    // request is pending.
    if (requesting) {
      return;
    }

    // These fields are shared, so each new check overwrites the previous check's context and
    // texts.
    this.context = context;
    this.currentVersion = currentVersion;
    this.fragmentManager = fragmentManager;
    this.promptMessage = promptMessage;
    this.toastText = toastText;
    String url = ApiUrls.getVersionUrl(device);
    // With an empty URL, nothing is sent and the callback is never called.
    if (!TextUtils.isEmpty(url)) {
      requesting = true;
      HttpClient2.getInstance().get(url, null, new VersionResponseHandler(callback));
    }
  }

  public final void checkVersion(Context context, int currentVersion,
                            FragmentManager fragmentManager,
                            int promptMessageId,
                            int toastTextId, ResultCallback callback) {
    // Both string resources are resolved from the given context before delegating, so that context
    // must not be null.
    checkVersion(context, currentVersion, fragmentManager,
        context.getString(promptMessageId), context.getString(toastTextId), callback);
  }

  /**
   * Handles the version reply. It reports true whenever the reply shows the device still outdated,
   * whether or not a dialog could be shown.
   */
  public class VersionResponseHandler extends TextHttpResponseHandler {

		public ResultCallback callback;
		public VersionResponseHandler(ResultCallback callback) {
			this.callback = callback;
		}

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
      // Cleared first, so every exit below allows a new check.
      requesting = false;

      // A reset before the reply means the check was dropped, so false is reported.
      if (VersionChecker.this.context == null) {
        if (callback != null) {
          callback.onResult(false);
        }
        reset();
				return;
			}

			// An empty body returns without calling back or resetting.
			if (TextUtils.isEmpty(responseString))
				return;

			try {
				// A non-numeric body throws here and reaches the outer catch, which resets and
				// reports false.
				int version = Integer.parseInt(responseString);
				RemoteClient instance = RemoteClient.getInstance();
				DeviceInfo device = instance.getDevice();
        if (device == null) return;
        // Stores the fresh version so that later checks compare against it without a request.
        device.version = version;
        boolean needCheck = isOutdated(version, currentVersion);
        if (!needCheck) {
          reset();
          if (callback != null) {
            callback.onResult(false);
          }
          return;
        }

        // Needs both the stored context and the fragment manager; otherwise no dialog is shown,
        // but true is still reported below.
        if (VersionChecker.this.context != null && fragmentManager != null) {
          Resources res = context.getResources();
					try {
						ConfirmDialog dialog = ConfirmDialog.newInstance(
								res.getString(R.string.livetv_server_outdated),
								promptMessage,
								res.getString(R.string.txt_yes),
								res.getString(R.string.txt_no));
						// The listener keeps this checker so its buttons can reset it after
						// dismissing.
						dialog.listener = new PromptDialogListener(VersionChecker.this, dialog);
						dialog.show(fragmentManager, "promptdialog");
					} catch (Exception ex) {
						// If building or showing the dialog fails, the state is cleared but true
						// is still reported.
						reset();
					}
        }
        if (callback != null) {
          callback.onResult(true);
        }
			} catch (Exception ex) {
        reset();
        if (callback != null) {
          callback.onResult(false);
        }
      }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers,
        final String responseString, final Throwable throwable) {
      // On failure only the flag is cleared; the callback is not called and the stored fields stay
      // until the next reset.
      requesting = false;
    }
  }

  /**
   * Strictly less than: isOutdated(6, 7) is true and isOutdated(7, 7) is false.
   */
  public static boolean isOutdated(int version, int validVersion) {
    return version < validVersion;
  }

  public interface ResultCallback {
    void onResult(boolean promptDialogShown);
  }

  /**
   * Called by PromptDialogListener; it leaves requesting and the stored texts untouched.
   */
  final void reset() {
    context = null;
    fragmentManager = null;
  }

  /**
   * Same reply handling as VersionResponseHandler but without a dialog: an outdated result only
   * reports true and keeps the context and fragment manager.
   */
  public class SimpleVersionResponseHandler extends TextHttpResponseHandler {

    public ResultCallback callback;

    public SimpleVersionResponseHandler(ResultCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
      requesting = false;

      if (VersionChecker.this.context == null) {
        if (callback != null) {
          callback.onResult(false);
        }
        reset();
        return;
      }

      if (TextUtils.isEmpty(responseString))
        return;

      try {
        int version = Integer.parseInt(responseString);
        RemoteClient instance = RemoteClient.getInstance();
        DeviceInfo device = instance.getDevice();
        if (device == null) return;
        device.version = version;
        boolean needCheck = isOutdated(version, currentVersion);
        if (!needCheck) {
          reset();
          if (callback != null) {
            callback.onResult(false);
          }
          return;
        }

        if (callback != null) {
          callback.onResult(true);
        }
      } catch (Exception ex) {
        reset();
        if (callback != null) {
          callback.onResult(false);
        }
      }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers,
                  final String responseString, final Throwable throwable) {
      requesting = false;
    }
  }

}
