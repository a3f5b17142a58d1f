/*
 * A dialog button listener that cancels whichever dialog reports the click.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 这是取消单击监听器
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(CrashDialogThread dialog) {
		
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
