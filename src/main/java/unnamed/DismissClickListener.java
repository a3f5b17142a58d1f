/*
 * A dialog button listener that dismisses whichever dialog reports the click.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 这是取消点击事件
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
