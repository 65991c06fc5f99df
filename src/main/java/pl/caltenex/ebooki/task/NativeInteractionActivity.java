/*
 * Screen that shows one interactive task at a time through TaskLayout, with arrows to cycle
 * through the task list, a book menu and keyboard-aware relayout. The static tasks list and
 * currentTaskIndex must be filled before the activity starts, because onCreate loads
 * tasks.get(currentTaskIndex) straight away. Lifecycle callbacks drive TaskLayout: onResume marks
 * the start time, onPause sends the task time and onDestroy saves and clears. Listeners in this
 * package call back into hideBookMenu, relayoutTask, savePageImage and showToast. Page saving runs
 * on a background thread and reports back through the handler.
 */
package pl.caltenex.ebooki.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pl.caltenex.ebooki.BookTools;
import pl.caltenex.ebooki.MenuItem2;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.TaskLayout;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.DragView;

public class NativeInteractionActivity extends Activity implements View.OnClickListener {



	/**
	 * Names of the tasks to show, read as Strings. The field is static, so every instance shares
	 * it and it persists across recreations of this activity within one process.
	 */
	public static Vector tasks;
	/**
	 * Index into tasks of the task on screen; the prev and next arrows wrap it around the ends of
	 * the list.
	 */
	public static int currentTaskIndex;



	private View nextTaskView;
	private View prevTaskView;

	/**
	 * Stays null if its construction in onCreate throws; relayoutTask and onDestroy check for null
	 * before using it.
	 */
	private TaskLayout taskSwitcher;

    /**
     * Set by savePageImage, then dismissed and cleared by ShowToastTask.
     */
    ProgressDialog savePageDialog;

    /**
     * Created on the main thread, so tasks that showToast posts from the saver thread run on the
     * UI thread.
     */
    Handler handler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug("NativeInteractionActivity OnCreate");
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);
        
        ((TextView)findViewById(R.id.usernameText)).setText((SplashActivity
				.getLoginTarget(this)));
        
        findViewById(R.id.mainView).setBackgroundColor(SplashActivity.getBackgroundColor());
        
        // A missing or unparsable value keeps the scale factor at 1.
        String arrowSizesStr = SplashActivity.getConfig("taskSwitchArrowSize");
    	AppUtils.logDebug("taskSwitchArrowSize:"+arrowSizesStr);
        double arrowSizes = 1;
        if (arrowSizesStr!=null){
        	try{
        		arrowSizes = Double.parseDouble(arrowSizesStr);
        	}catch (Exception e) {
			}
        }
        // Each arrow side is 48 dp times the factor. For example, "1.5" gives 72 dp, which is 144
        // px at density 2.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)(48*arrowSizes), getResources().getDisplayMetrics());

        DragView dragView = (DragView)findViewById(R.id.dragView);
        try {
  	       taskSwitcher = new TaskLayout(this, (RelativeLayout) findViewById(R.id.mainView) , dragView );
  	      
          	  nextTaskView = findViewById(R.id.nextTaskView);        	  
        	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)nextTaskView.getLayoutParams();
        	  params.width = (int)size;
			 params.height = (int)size;
        	  nextTaskView.setLayoutParams(params);
        	  nextTaskView.setOnClickListener(this);
          	  prevTaskView = findViewById(R.id.prevTaskView);
          	 RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)prevTaskView.getLayoutParams();
       	  	params2.width = (int)size;
       	   	params2.height = (int)size;
       	  prevTaskView.setLayoutParams(params2);
        	  prevTaskView.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(e.getMessage());
		}
        

        Resources resources = getResources();
		ListView menuLv = (ListView)findViewById(R.id.menu_list);
		List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
		menuItems.add(new MenuItem2(getString(R.string.menu_item_settings), R.drawable.ic_menu_preferences, R.id.menuItemSettings));
		// Settings is always listed; save page and send log appear only when their settings are
		// enabled. The same list feeds both the adapter and the click listener, so positions
		// match.
		if (SplashActivity.isSettingEnabled("saveview"))
			menuItems.add(new MenuItem2(getString(R.string.menu_item_save_page), R.drawable.ic_menu_save, R.id.menuItemSavePage));
		if (SplashActivity.isSettingEnabled("sendlogmenuoption"))
			menuItems.add(new MenuItem2(getString(R.string.menu_item_send_log), R.drawable.ic_menu_send, R.id.menuItemSendLog));
		menuLv.setAdapter(new MenuItemAdapter(this,this, menuItems, resources));
		menuLv.setOnItemClickListener(new MenuItemClickListener(this,menuItems));
		menuLv.setDivider(resources.getDrawable(R.drawable.menu_items_separator));
		View menuButton = findViewById(R.id.menuButton);
		menuButton.setVisibility(SplashActivity.isSettingEnabled("enabletaskmenubutton")?View.VISIBLE:View.GONE);
		menuButton.setOnClickListener(new MenuButtonClickListener(this));
		
		View bookMenuLayout =findViewById(R.id.book_menu);
		bookMenuLayout.setOnClickListener(new BookMenuClickListener(this));
		// The menu starts hidden until the menu button shows it.
		hideBookMenu();
		
		findViewById(R.id.backButton).setOnClickListener(new BackClickListener(this));		
		
        // Runs after the layout and the switcher are set up and before the keyboard detector is
        // attached.
        loadCurrentTask();
	     
		final View contentView = findViewById(R.id.printView);
		
		// Keyboard changes on the print view call relayoutTask with the keyboard's metric value.
		new KeyboardVisibilityDetector(contentView ).addListener(new ActivityKeyboardCallback(this));
		BookTools.addVersionLabel(this);
		
		 AppUtils.logDebug("NativeInteractionActivity OnCreate end");
		 
	}


	@Override
	protected void onStart() {
		super.onStart();
	    AppUtils.sendScreenName("Interaction");
	}


	final void hideBookMenu() {
		findViewById(R.id.book_menu).setVisibility(View.GONE);
	}

	


	/**
	 * Loads the current task, applies the layout for the current orientation and then restores the
	 * node state. A failure shows the error dialog. The arrows are shown only when more than one
	 * task exists.
	 */
	private void loadCurrentTask(){
		
		AppUtils.logDebug("NativeInteractionActivity loadCurrentTask");
		
        try {
  	       taskSwitcher.loadTask((String)tasks.get(currentTaskIndex));
  		   relayoutTask(0,false);  
  		   taskSwitcher.loadStateForNodes();  		   
  	       
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(e.getMessage());
		}
		// INVISIBLE rather than GONE keeps the arrow's space in the layout.
		if (nextTaskView != null) nextTaskView.setVisibility( hasNextTask() ? View.VISIBLE : View.INVISIBLE);
		if (prevTaskView != null) prevTaskView.setVisibility( hasPrevTask() ? View.VISIBLE : View.INVISIBLE);
	       
		AppUtils.logDebug("NativeInteractionActivity loadCurrentTask end");
	}


	
	protected void onResume() {	
		
		AppUtils.logDebug("NativeInteractionActivity onResume");
		
	  super.onResume();
	  // The start time is marked on each resume, which pairs with sendTaskTime in onPause.
	  taskSwitcher.markStartTime();
	  relayoutTask(0,false);
	  // Focus moves to the dummy view each time the screen resumes.
	  View dummy = findViewById(R.id.dummyView);
	  dummy.requestFocus();
		AppUtils.logDebug("NativeInteractionActivity onResume end");
			
	}
	

	/**
	 * shrink is the keyboard amount or 0; portrait and landscape use separate TaskLayout methods.
	 * Errors are only logged, so a failed relayout leaves the previous layout in place.
	 */
	final void relayoutTask(int shrink,boolean shiftedByKbd) {
		AppUtils.logDebug("NativeInteractionActivity relayoutTask");
		try{
	          
	          if (taskSwitcher != null) {		        
	               
	              if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT )
	            	  taskSwitcher.setRootFlagB(shrink,shiftedByKbd);
	              else
	            	  taskSwitcher.setRootFlagA(shrink,shiftedByKbd);	            	  
	          }
		}catch (Exception e) {
			e.printStackTrace();
		}
		AppUtils.logDebug("NativeInteractionActivity relayoutTask end");
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppUtils.logDebug("NativeInteractionActivity onConfigurationChanged");
		try{
			// Runs instead of recreation for the changes the activity handles itself, so the task
			// is laid out again for the new orientation.
			super.onConfigurationChanged(newConfig);
	        relayoutTask(0,false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	    AppUtils.logDebug("NativeInteractionActivity onConfigurationChanged end");
	}

	


	protected void onPause() {	
		
		AppUtils.logDebug("NativeInteractionActivity onPause");
		
		// Time is reported before super.onPause. Errors from reporting the time or refreshing
		// sound views (a task that did not load) are ignored so the pause still completes.
		try{
			taskSwitcher.sendTaskTime(this);
			taskSwitcher.refreshSoundViews();
		}catch (Exception e) {
		}		
		super.onPause();
		AppUtils.logDebug("NativeInteractionActivity onPause end");			
	}



	/**
	 * Both directions depend only on the list size, because the index arithmetic wraps around.
	 */
	private static boolean hasNextTask(){
        return tasks.size()>1;
    }
    
    private static boolean hasPrevTask(){
    	return tasks.size()>1;
    }
    
    public void onClick(View v) {
		
    	if (v==nextTaskView) {
    		AppUtils.logDebug("switchToNextTask current:"+currentTaskIndex+" next:"+((currentTaskIndex +1) % tasks.size())+
    				"  hasnext?"+hasNextTask());
    		
            if (hasNextTask()) {
                   // Wraps forward: with 3 tasks, index 2 becomes 0.
                   currentTaskIndex = (currentTaskIndex +1) % tasks.size();
                   loadCurrentTask();                   
           }
    		
    	}else if (v==prevTaskView){
    		if (hasPrevTask()) {
                int n = currentTaskIndex-1;
                // Wraps backward: index 0 becomes tasks.size()-1, for example 2 with 3 tasks.
                currentTaskIndex = (n) < 0 ? tasks.size()-1 : n;
                loadCurrentTask();
        	 }
    	}		
	}


	protected void onDestroy() {
		AppUtils.logDebug("NativeInteractionActivity onDestroy");
		super.onDestroy();
		// saveAndClear runs after super.onDestroy and only when the switcher was built.
		if (taskSwitcher!=null) taskSwitcher.saveAndClear();
		AppUtils.logDebug("NativeInteractionActivity onDestroy end");
	}
	

	/**
	 * Shows the error and asks whether to send the log. Yes opens SendLogActivity; No only
	 * dismisses the dialog.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.error_title));
		builder.setMessage(message + "\n"
				+ getString(R.string.send_log_output_question));
		builder.setPositiveButton(getString(R.string.yes),
				new OpenSendLogListener(this)).setNegativeButton(
				getString(R.string.no), new DismissDialogListener(this)).show();
	}

	/** Posts a toast to the UI thread, closing the save page dialog if it is shown. */
	final void showToast(String message) {
		handler.post(new ShowToastTask(this, message));
	}

	/**
	 * Only shows the progress dialog. The save itself starts when the dialog's window gains focus,
	 * and showToast closes the dialog later. The method is synchronized on the activity, so two
	 * calls cannot interleave the dialog setup.
	 */
	final synchronized void savePageImage() {
		
			AppUtils.logDebug(toString()+"savePageImage: start ");
			savePageDialog = new SavePageProgressDialog(this,this);
			savePageDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot close it before the saver reports back.
			savePageDialog.setCancelable(false);
			savePageDialog.setIndeterminate(true);
			savePageDialog.show();				    
	 }
	
}
