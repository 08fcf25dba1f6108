/*
 * Single-field screen that edits a nickname and returns it to its caller. open() passes the
 * current text as an extra, which onCreate reads and afterViews writes into the edit box. The done
 * button sends the text back under RESULT_KEY with RESULT_OK, and empty input is refused.
 */
package com.belvizo.doodlechat.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chat.utils.Utils;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.ChatBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_input)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class NickNameInputActivity
    extends ChatBaseActivity
{
  @ViewById(R.id.title_text)
  TextView title;
  @ViewById(R.id.edit_box)
  EditText editText;
  @ViewById(R.id.input_tip)
  TextView inputTip;
  @ViewById(R.id.title_detail)
  ImageView titleDetail;
  @ViewById(R.id.clear_text)
  View closeClear;

  public static final String RESULT_KEY = "RESULT_KEY";
  public static final String PRE_FILL_KEY = "PRE_FILL_KEY";

  String preFillText;

  /**
   * Must be started for result; the caller reads the answer in onActivityResult under requestCode.
   */
  public static void open(Context context, String preFillText, int requestCode)
  {
    NickNameInputActivity_.intent(context) 
      .extra(PRE_FILL_KEY, preFillText)
      .startForResult(requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Bundle paras = intent.getExtras();
    // open() always puts this extra, so the bundle exists when the screen is launched that way. A
    // null pre-fill leaves the box empty.
    preFillText = paras.getString(PRE_FILL_KEY);
  }
  
  @AfterViews
  public void afterViews()
  {
    title.setText("NAME");
    inputTip.setVisibility(View.GONE);
    titleDetail.setImageResource(R.drawable.input_done);

    // Shows the clear button only while the box has text. Each visibility change is made only when
    // the state actually differs.
    editText.addTextChangedListener(new TextWatcher()
    {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after)
      {
      }
      
      @Override
      public void afterTextChanged(Editable s)
      {
        boolean boxIsEmpty = Utils.strIsNullOrEmpty(s.toString());
        if(boxIsEmpty && closeClear.getVisibility() != View.GONE)
        {
          closeClear.setVisibility(View.GONE);
        }
        if(!boxIsEmpty && closeClear.getVisibility() != View.VISIBLE)
        {
          closeClear.setVisibility(View.VISIBLE);
        }
      }
    });
    if(preFillText != null)
    {
      editText.setText(preFillText);
      // Places the cursor after the pre-filled text.
      editText.setSelection(preFillText.length());
    }
    
    // The 10-character limit is installed after the pre-fill, so it governs later edits;
    // pre-filled text that is already longer is kept as is.
    editText.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(10) });
  }
  
  @Click(R.id.clear_text)
  public void clearText()
  {
    editText.setText("");
  }
  
  @Click(R.id.title_detail)
  public void title()
  {
    // The done action returns the typed text on the launching intent. Empty input shows a toast
    // and keeps the screen open.
    String input = editText.getText().toString();
    if (Utils.strIsNullOrEmpty(input))
    {
      showToast("editBox is empty!");
      return;
    }
    Intent intent = getIntent();
    intent.putExtra(RESULT_KEY, input);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
