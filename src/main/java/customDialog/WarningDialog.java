/*
 * Builds and shows a translucent warning dialog with an optional title, up to three content lines
 * and a back control. Each createDialog call inflates a fresh layout and Dialog, stores it in
 * mAlertDialog and hides empty text views. It then either wires the back control or, for a nonzero
 * display time, hides it and schedules a dismiss on a Handler.
 */
package customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AN98.R;

public class WarningDialog {
	private Dialog mAlertDialog;// 对话框 
	
	private LinearLayout DoubleButtonLayout;// 双按钮布局
	private LinearLayout OneButtonLayout; // 单按钮布局
	private TextView TitleTextView; // 标题控件
	private TextView ContentTextView0; // 内容控件
	private TextView ContentTextView1; // 内容控件
	private TextView ContentTextView2; // 内容控件
	private TextView BackTextView; // 返回控件
	
	private Button sureButton;// 确定按钮 
	private Button cancelButton;// 取消按钮 
	private Button SureButtom;// 确定按钮 

	private ImageView contentIv;// 图像控件 
	private TextView contentTv;// 内容控件 
	private TextView dialogTitleTv;// 标题控件 
	private MyDialogClickListener myDialogClickListener;
	private Context context;// 上下文 
	
	// 自定义对话框消失的处理
	private Handler TimeHandler;
	private Runnable TimeRunnable;

	public static final int CANCEL_BUTTON = 0;// 取消按钮的ID标识 
	public static final int SURE_BUTTON = 1;// 确定按钮的ID标识 

	/** 
	 * 自定义点击按钮的事件接口 
	 */
	public interface MyDialogClickListener {
		public void onclick(int which);
	}

	/** 
	 * 有参构造 
	 * @param context 上下文对象 
	 */
	public WarningDialog(Context context) {
		this.context = context;
	}
	

	/** 
	 * 显示带标题、三行内容和返回按钮的警告对话框，displaytime 不为0时到时自动关闭并隐藏返回按钮 
	 * @param Mcontext 上下文对象 
	 */
	public void createDialog(Context Mcontext,String Title,String Content0,String Content1,String Content2,
			int displaytime) {
		
		this.context = Mcontext;
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(Mcontext)
				.inflate(R.layout.dialog_warning, null);
		mAlertDialog = new Dialog(Mcontext, R.style.TranslucentUnfullwidthWinStyle);
		mAlertDialog.setContentView(layout);
		
		// 初始化
		TitleTextView = (TextView) layout.findViewById(R.id.TitleTextView);
		ContentTextView0 = (TextView) layout.findViewById(R.id.ContentTextView0);
		ContentTextView1 = (TextView) layout.findViewById(R.id.ContentTextView1);
		ContentTextView2 = (TextView) layout.findViewById(R.id.ContentTextView2);
		BackTextView = (TextView) layout.findViewById(R.id.BackTextView);
		
		// displaytime is a delay in milliseconds for postDelayed; 3000 closes the dialog about
		// three seconds after showing.
		if(displaytime != 0){
			
			// A no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one, normally the UI thread.
			TimeHandler = new Handler();
			// Each timer closes the dialog it was set for, not a newer one.
			final Dialog timedDialog = mAlertDialog;
			TimeRunnable = new Runnable() {
				
				@Override
				public void run() {
					timedDialog.dismiss();
					
				}
			};
			
			TimeHandler.postDelayed(TimeRunnable, displaytime);
			
			BackTextView.setVisibility(View.GONE);
			
		}
		
		// Null or empty strings hide the view with GONE, so the layout collapses rather than
		// leaving a blank line.
		if (!TextUtils.isEmpty(Title)) {	
			TitleTextView.setText(Title);
		}else{
			TitleTextView.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(Content0)) {
			ContentTextView0.setText(Content0);
		}else{
			ContentTextView0.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(Content1)) {
			ContentTextView1.setText(Content1);
		}else{
			ContentTextView1.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(Content2)) {
			ContentTextView2.setText(Content2);
		}else{
			ContentTextView2.setVisibility(View.GONE);
		}
		
		// Outside touches are ignored, leaving the back control or the timer to close the dialog.
		mAlertDialog.setCanceledOnTouchOutside(false);			
		
		mAlertDialog.show();
		
		BackTextView.setOnClickListener(new ButtonListener());
		
	}
	
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back control's id is handled; it dismisses whatever mAlertDialog holds at
			// click time, which is the dialog from the latest createDialog call.
			switch (v.getId()) {
			case R.id.BackTextView:
				
				mAlertDialog.dismiss();
				
				break;
			}
		}
	}	

}
