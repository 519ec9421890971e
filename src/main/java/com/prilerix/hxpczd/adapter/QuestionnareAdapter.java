/*
 * Shows a questionnaire as a RecyclerView list, picking one of seven row layouts for each question
 * from its type string, and collects the answers as the user edits them. Earlier answers arrive as
 * one '$'-separated string whose entries line up with list positions; a non-empty entry prefills
 * its row. Edits go into map, keyed by adapter position, and radio and seekbar rows also record an
 * option letter in selected; callers read both through the getters. Most row types turn input off
 * for the doctor user type or when isRead is set.
 */
package com.prilerix.hxpczd.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liuyi.library.utils.SizeUtils;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class QuestionnareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Question list. Its size sets the item count and the length of selected, and its positions
     * are the keys shared by answerArray, map and selected.
     */
    private List<QuestionnaireBean> data;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private String defAnswer;
    /**
     * defAnswer split on '$', so entry i prefills row i. For example "abc$$Red*Blue" gives
     * ["abc","","Red*Blue"], and row 1 gets no prefill. It is null when defAnswer is null, and
     * Java's split drops trailing empty entries, so every read checks for null and for length
     * first.
     */
    private String[] answerArray;
    /**
     * One slot per question, each filled with "" by the constructors so unanswered slots are empty
     * rather than null. Radio rows store the chosen option's letter here, and seekbar rows store
     * the letter for the current progress.
     */
    private String[] selected;
    /**
     * Answers keyed by adapter position. LinkedHashMap iterates in order of first insertion, so
     * iteration follows the order in which rows were first answered, not question order.
     */
    private LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
    /**
     * Rebuilt on every checkbox bind, so it holds only the boxes of the checkbox row bound most
     * recently. It lets listeners be attached once all of that row's boxes exist.
     */
    private List<CheckBox> boxList;
    /**
     * Scratch buffer for the '*'-joined checkbox selection, reloaded for the row being changed
     * before each update.
     */
    String answer = "";
    private List<Integer> isView=new ArrayList<>();
    /**
     * A single flag shared by every radio row. It is written by their check listeners and read
     * whenever any radio row binds.
     */
    private boolean needCheck=false;
    /**
     * Set only by the four-argument constructor, so it is false for adapters built with the
     * three-argument one.
     */
    private boolean isRead;

    /**
     * Splits defAnswer once, up front, and sizes selected to the data. An empty list gives a
     * zero-length selected array.
     */
    public QuestionnareAdapter(List<QuestionnaireBean> data, Context context, String defAnswer) {
        this.data = data;
        mContext = context;
        this.defAnswer = defAnswer;
        if (defAnswer != null) {
            answerArray = defAnswer.split("\\$");
        }
        selected = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            selected[i] = "";
        }
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Same setup as the three-argument constructor, and the only way to set isRead.
     */
    public QuestionnareAdapter(List<QuestionnaireBean> data, Context context, String defAnswer, boolean isRead) {
        this.data = data;
        mContext = context;
        this.defAnswer = defAnswer;
        if (defAnswer != null) {
            answerArray = defAnswer.split("\\$");
        }
        selected = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            selected[i] = "";
        }
        mLayoutInflater = LayoutInflater.from(context);
        this.isRead = isRead;
    }

    /**
     * Returns the live array, not a copy, so later edits in the list show through to the caller.
     */
    public String[] getSelected() {
        return selected;
    }

    /**
     * Returns the live map, so it reflects edits made after the call.
     */
    public LinkedHashMap<Integer, String> getMap() {
        return map;
    }

    /**
     * Matches the ordinals returned by getItemViewType to layouts. The null return is reached only
     * for a view type outside the enum's ordinals.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()) {
            return new TextViewHolder(mLayoutInflater.inflate(R.layout.item_type_text_input_box, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NUMBER.ordinal()) {
            return new NumberViewHolder(mLayoutInflater.inflate(R.layout.item_type_digital_input_box, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_MULTEXT.ordinal()) {
            return new MulTextViewHolder(mLayoutInflater.inflate(R.layout.item_type_multiple_line_text_box, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RADIO.ordinal()) {
            return new RadioViewHolder(mLayoutInflater.inflate(R.layout.item_type_radio_button, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CHECKBOX.ordinal()) {
            return new CheckBoxViewHolder(mLayoutInflater.inflate(R.layout.item_type_text_input_check_box, parent, false));
        }else if (viewType==ITEM_TYPE.ITEM_TYPE_DATE.ordinal()) {
            return new DateViewHolder(mLayoutInflater.inflate(R.layout.item_type_date, parent, false));
        }else if (viewType==ITEM_TYPE.ITEM_TYPE_SEEKBAR.ordinal()) {
            return new SeekBarViewholder(mLayoutInflater.inflate(R.layout.item_type_seekbar, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final QuestionnaireBean bean = data.get(position);
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((TextViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            // Detaching the watcher left on a recycled holder must come before the setText below.
            // Otherwise the prefill would fire it and write this text into map under the position
            // the holder was bound to before.
            if (((TextViewHolder) holder).watcher != null) {
                ((TextViewHolder) holder).et_answer.removeTextChangedListener(((TextViewHolder) holder).watcher);
            }
            // Prefills only when answerArray has a non-empty entry for this position. Otherwise
            // the text typed for this position, if any, is restored and the explanation is shown
            // as the hint.
            if (answerArray != null && answerArray.length > position && !TextUtils.isEmpty(answerArray[position])) {
                ((TextViewHolder) holder).et_answer.setText(answerArray[position]);
            } else {
                ((TextViewHolder) holder).et_answer.setText(map.get(position));
                ((TextViewHolder) holder).et_answer.setHint(bean.getThe_explain());
            }
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {
                ((TextViewHolder) holder).et_answer.setEnabled(false);
            }

            ((TextViewHolder) holder).watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke and also on the prefill setText, which happens after
                    // the watcher is attached only on later text changes. The position captured at
                    // bind keeps the value under this question, and clearing the field stores "".
                    map.put(position, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            ((TextViewHolder) holder).et_answer.addTextChangedListener(((TextViewHolder) holder).watcher);

        } else if (holder instanceof NumberViewHolder) {
            ((NumberViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((NumberViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            if (((NumberViewHolder) holder).watcher != null) {
                ((NumberViewHolder) holder).et_answer.removeTextChangedListener(((NumberViewHolder) holder).watcher);
            }
            // Same prefill rule as the text row: a non-empty answerArray entry wins; otherwise any
            // text typed for this position is restored.
            if (answerArray != null && answerArray.length > position && answerArray[position] != null && !TextUtils.isEmpty(answerArray[position])) {
                ((NumberViewHolder) holder).et_answer.setText(answerArray[position]);
            } else {
                ((NumberViewHolder) holder).et_answer.setText(map.get(position));
                ((NumberViewHolder) holder).et_answer.setHint(bean.getThe_explain());
            }
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {
                ((NumberViewHolder) holder).et_answer.setEnabled(false);
            }
            ((NumberViewHolder) holder).watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    map.put(position, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            ((NumberViewHolder) holder).et_answer.addTextChangedListener(((NumberViewHolder) holder).watcher);
            // A recycled holder may have been disabled by an earlier bind, so the field is
            // explicitly enabled again unless the row is read-only or the user is the doctor type.
            if (isRead) {
                ((NumberViewHolder) holder).et_answer.setEnabled(false);
            }else if (UserInfo.TYPE_DOCOTR != UserInfo.getType(mContext)) {
                ((NumberViewHolder) holder).et_answer.setEnabled(true);
            }
        } else if (holder instanceof MulTextViewHolder) {
            ((MulTextViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((MulTextViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            if (((MulTextViewHolder) holder).watcher != null) {
                ((MulTextViewHolder) holder).et_answer.removeTextChangedListener(((MulTextViewHolder) holder).watcher);
            }
            if (answerArray != null && answerArray.length > position && answerArray[position] != null && !TextUtils.isEmpty(answerArray[position])) {
                ((MulTextViewHolder) holder).et_answer.setText(answerArray[position]);
            } else {
                ((MulTextViewHolder) holder).et_answer.setText(map.get(position));
                ((MulTextViewHolder) holder).et_answer.setHint(bean.getThe_explain());
            }
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {
                ((MulTextViewHolder) holder).et_answer.setEnabled(false);
            }

            ((MulTextViewHolder) holder).watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    map.put(position, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            ((MulTextViewHolder) holder).et_answer.addTextChangedListener(((MulTextViewHolder) holder).watcher);
            // Same enable logic as the number row, needed for the same recycling reason.
            if (isRead) {
                ((MulTextViewHolder) holder).et_answer.setEnabled(false);
            }else if (UserInfo.TYPE_DOCOTR != UserInfo.getType(mContext)) {
                ((MulTextViewHolder) holder).et_answer.setEnabled(true);
            }
        } else if (holder instanceof RadioViewHolder) {
            ((RadioViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((RadioViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            ((RadioViewHolder) holder).rg_radio.removeAllViews();
            // Options are ';'-separated, and option i gets the letter 'A'+i. For example "Yes;No"
            // gives "A、Yes" and "B、No". The arithmetic is plain char addition, so a 27th option
            // gets the character after 'Z'.
            String options = bean.getOptions();
            String[] split = options.split(";");
            // The answer stored for this position at bind time. The listener compares the newly
            // checked button's text against it.
            final String text = map.get(position);
            for (int i = 0; i < split.length; i++) {
                RadioButton radioButton = new RadioButton(mContext);
                final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, SizeUtils.dp2px(mContext, 10), SizeUtils.dp2px(mContext, 10), 0);//params类型和父容器一样
                radioButton.setLayoutParams(layoutParams);
                radioButton.setBackgroundColor(Color.WHITE);
                char c = (char) ('A' + i);

                radioButton.setText( c + "、" + split[i]);
                radioButton.setTextColor(mContext.getResources().getColor(R.color.textcolor));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                // A BitmapDrawable with no bitmap replaces the default radio circle, and
                // icon_radio is shown on the right instead. setBounds is needed because
                // setCompoundDrawables draws the drawable using the bounds it already has.
                Bitmap bitmap = null;
                radioButton.setButtonDrawable(new BitmapDrawable(bitmap));
                radioButton.setBackground(null);
                Drawable drawable =  mContext.getResources().getDrawable(R.drawable.icon_radio);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                radioButton.setCompoundDrawables(null,null, drawable,null);
                if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {
                    radioButton.setClickable(false);
                }
                ((RadioViewHolder) holder).rg_radio.addView(radioButton);
                ((RadioViewHolder) holder).rg_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton viewById = (RadioButton) group.findViewById(checkedId);
                        if (viewById != null) {
                            String radioButtonText = viewById.getText().toString();
                            if (radioButtonText.equals(text)){
                                needCheck=false;
                            }else{
                                needCheck=true;
                            }
                            // Splits a label such as "B、No" into the letter "B", stored in
                            // selected, and the option text "No", stored in map.
                            String[] split1 = radioButtonText.split("、");
                            map.put(position, split1[1]);
                            selected[position] = split1[0];
                        }
                    }
                });
                if (needCheck) {
                    if (text != null && text.equals(split[i]))
                        radioButton.setChecked(true);
                }
                // answerArray entries hold option text, not letters, so they are compared against
                // the raw option. The group listener is already attached at this point, so this
                // setChecked fires it and also writes the prefilled option into map and selected.
                if (answerArray != null && answerArray.length > position && answerArray[position] != null && !TextUtils.isEmpty(answerArray[position])) {
                    if (answerArray[position].equals(split[i])) {
                        radioButton.setChecked(true);
                    }
                }

                // Clickability is set again on each bind, because views built in earlier binds
                // were discarded by removeAllViews but the read-only and user-type rules still
                // apply.
                if (isRead) {
                    radioButton.setClickable(false);
                }else if (UserInfo.TYPE_DOCOTR != UserInfo.getType(mContext)) {
                    radioButton.setClickable(true);
                }
            }
        } else if (holder instanceof CheckBoxViewHolder) {
            ((CheckBoxViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((CheckBoxViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));

            ((CheckBoxViewHolder) holder).ll_container.removeAllViews();
            String options = bean.getOptions();
            String[] split = options.split(";");
            // A fresh list for this row, filled while the boxes are built so that listeners can be
            // attached in a second pass.
            boxList=new ArrayList<>();
            // Collects the prefilled options, each followed by '*', in option order.
            String prefilled = "";
            for (int i = 0; i < split.length; i++) {
                CheckBox checkBox =new CheckBox(mContext);
                if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {
                    checkBox.setClickable(false);
                }
                boxList.add(checkBox);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, SizeUtils.dp2px(mContext, 10), SizeUtils.dp2px(mContext, 10), 0);//params类型和父容器一样
                checkBox.setLayoutParams(layoutParams);
                char c = (char) ('A' + i);
                checkBox.setText(c + "、" + split[i]);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                checkBox.setTextColor(mContext.getResources().getColor(R.color.textcolor));

                Bitmap bitmap = null;
                checkBox.setButtonDrawable(new BitmapDrawable(bitmap));
                Drawable drawable =  mContext.getResources().getDrawable(R.drawable.icon_radio);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                checkBox.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable,null);
                ((CheckBoxViewHolder) holder).ll_container.addView(checkBox);

                // The answer entry is a '*'-separated list of option texts. With options
                // "Red;Green;Blue" and the entry "Red*Blue", boxes A and C are checked and
                // prefilled becomes "Red*Blue*". No listener exists yet, so this prefill does not
                // write into map.
                if (answerArray != null && answerArray.length > position && answerArray[position] != null && ! TextUtils.isEmpty(answerArray[position])) {
                    String[] split1 = answerArray[position].split("\\*");
                    for (int j=0;j<split1.length;j++){
                        if(split1 [j].equals(checkBox.getText().toString().split("、")[1])){
                            checkBox.setChecked(true);
                            prefilled = prefilled + split1[j] + "*";
                        }
                    }
                }
                if (isRead) {
                    checkBox.setClickable(false);
                }else if (UserInfo.TYPE_DOCOTR != UserInfo.getType(mContext)) {
                    checkBox.setClickable(true);
                }
            }
            // A final copy of prefilled so the listeners below can use it as their starting value.
            final String seed = prefilled;
            // Listeners go on only after every box is built and prefilled, so the setChecked calls
            // above never reach them.
            for (int i=0;i<boxList.size();i++){
               final CheckBox checkBox=boxList.get(i);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                      // Starts from this row's stored answer if there is one, and otherwise from
                      // the prefill. With the seed "Red*Blue*", unchecking Blue gives "Red*", and
                      // then checking Green gives "Red*Green*". The stored order is therefore the
                      // order of the clicks, not option order.
                      answer = map.containsKey(position) ? map.get(position) : seed;
                      if (isChecked){
                          String text = buttonView.getText().toString();
                          String[] split1 = text.split("、");
                          String s = split1[1];
                          answer = answer +s+"*";
                          map.put(position,answer);
                      }else{
                          String text = buttonView.getText().toString();
                          String[] split1 = text.split("、");
                          String s = split1[1];
                          answer = answer.replace(s+"*","");
                          map.put(position,answer);
                      }
                    }
                });
            }
        }else if(holder instanceof DateViewHolder){
            ((DateViewHolder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((DateViewHolder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            if (((DateViewHolder) holder).watcher != null) {
                ((DateViewHolder) holder).et_answer.removeTextChangedListener(((DateViewHolder) holder).watcher);
            }
            // A date entry in answerArray is a Unix time in seconds, shown as yyyy-MM-dd through
            // TimeStamp2Date. Otherwise any text already picked for this position is restored.
            if (answerArray != null && answerArray.length > position && answerArray[position] != null && !TextUtils.isEmpty(answerArray[position])) {
                ((DateViewHolder) holder).et_answer.setText(TimeStamp2Date(answerArray[position],"yyyy-MM-dd"));
            } else {
                ((DateViewHolder) holder).et_answer.setText(map.get(position));
                ((DateViewHolder) holder).et_answer.setHint(bean.getThe_explain());
            }
            ((DateViewHolder) holder).et_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfo.TYPE_DOCOTR != UserInfo.getType(mContext)) {
                        showDialog(bean,((DateViewHolder) holder).et_answer);
                    }
                }
            });
            ((DateViewHolder) holder).watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The dialog fills the field with setText, which fires this watcher and stores
                    // the picked date string in map for this position.
                    map.put(position, s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            ((DateViewHolder) holder).et_answer.addTextChangedListener(((DateViewHolder) holder).watcher);
        }else if(holder instanceof SeekBarViewholder){
            ((SeekBarViewholder) holder).tv_number.setText("Q" + bean.getQid() + "、");
            ((SeekBarViewholder) holder).tv_content.setText(bean.getContent() + (TextUtils.isEmpty(bean.getThe_explain()) ? "" : ("(" + bean.getThe_explain() + ")")));
            // One seekbar step per option. Setting max to count−1 makes progress 0..count−1 map
            // onto the option index; for example 5 options give max 4. The listener is cleared
            // first so that setMax and the prefilled setProgress do not write into map.
            String options = bean.getOptions();
            String[] split = options.split(";");
            ((SeekBarViewholder) holder).seekbar.setOnSeekBarChangeListener(null);
            ((SeekBarViewholder) holder).seekbar.setMax(split.length - 1);
            // Prefills by finding the index of the option whose text equals the stored answer.
            if (answerArray != null && answerArray.length > position && answerArray[position] != null && !TextUtils.isEmpty(answerArray[position])) {
                      for (int i=0;i<split.length;i++) {
                          if (split[i].equals(answerArray[position])) {
                              ((SeekBarViewholder) holder).seekbar.setProgress(i);
                          }
                      }
            }
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(mContext)) {

            }
            ((SeekBarViewholder) holder).tv_min.setText(split[0]);
            ((SeekBarViewholder) holder).tv_max.setText(split[split.length-1]);
            Drawable barOrigin = mContext.getResources().getDrawable(R.drawable.icon_seek_bg1);
            // isView records positions that have been bound. The progress drawable is applied on
            // every bind, since the view may be new or recycled.
            ((SeekBarViewholder) holder).seekbar.setProgressDrawable(barOrigin);
            if (!isView.contains(position)){
                isView.add(position);
            }
            ((SeekBarViewholder) holder).seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Stores the progress index as a string, not the option text, and the matching
                    // letter in selected. For example progress 2 stores "2" and "C".
                    map.put(position, "" + progress);
                    char c = (char) ('A' + progress);
                    selected[position] = String.valueOf(c);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // For this row type only isRead decides whether the bar is enabled, and it is set
            // again on every bind to undo the state of a recycled holder.
            if (isRead) {
                ((SeekBarViewholder) holder).seekbar.setEnabled(false);
            }else{
                ((SeekBarViewholder) holder).seekbar.setEnabled(true);
            }

        }

    }

    /**
     * Builds a date dialog with a custom layout. The window's content view is set after show(),
     * since AlertDialog installs its own content when it is shown. Clearing FLAG_ALT_FOCUSABLE_IM
     * lets the window take input-method focus. The question text becomes the title, the close icon
     * is hidden, and the two buttons are relabelled.
     */
    private void showDialog(final QuestionnaireBean bean, final TextView editText) {
        View view = View.inflate( mContext, R.layout.dialog_select_time,null);
        final AlertDialog viewDialog = new AlertDialog.Builder(mContext,R.style.dialog).create();
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);

        Button btn_pre = view.findViewById(R.id.btn_pre);
        Button btn_next = view.findViewById(R.id.btn_next);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        tv_title.setText(bean.getContent());
        iv_cancel.setVisibility(View.GONE);
       final DatePicker dp_date = view.findViewById(R.id.dp_date);
        btn_pre.setText("取消");
        btn_next.setText("确定");
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, hence the +1. Month and day are not
                // zero-padded, unlike the yyyy-MM-dd format used for prefilled dates. Setting the
                // text fires the row's watcher, which stores the value in map.
                editText.setText(dp_date.getYear()+"-"+(dp_date.getMonth()+1)+"-"+dp_date.getDayOfMonth());
                viewDialog.dismiss();
            }
        });

    }

    /*
* 将时间戳转换为时间
*/
    public String TimeStamp2Date(String timestampString,String formats){
        // The input is seconds, so it is multiplied by 1000 to get milliseconds. Non-numeric text
        // throws NumberFormatException, and the date is formatted in the default time zone and
        // locale.
        Long timestamp = Long.parseLong(timestampString)*1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Calls equals on the literals, so a null type matches nothing. Two type strings share the
        // radio layout. An unmatched type falls through to the base adapter, which returns 0, the
        // ordinal of ITEM_TYPE_TEXT, so such a question is shown as a text row.
        QuestionnaireBean bean = data.get(position);
        if ("文本输入框".equals(bean.getType())) {
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        } else if ("数字输入框".equals(bean.getType())) {
            return ITEM_TYPE.ITEM_TYPE_NUMBER.ordinal();
        } else if ("多行文本框".equals(bean.getType())) {
            return ITEM_TYPE.ITEM_TYPE_MULTEXT.ordinal();
        } else if ("点击选择".equals(bean.getType())||("下拉菜单".equals(bean.getType()))) {
            return ITEM_TYPE.ITEM_TYPE_RADIO.ordinal();
        }else if ("多选框".equals(bean.getType())) {
            return ITEM_TYPE.ITEM_TYPE_CHECKBOX.ordinal();
        }
        else if ("日期".equals(bean.getType())) {
            return ITEM_TYPE.ITEM_TYPE_DATE.ordinal();
        }else if ("滑动选择".equals(bean.getType())){
            return ITEM_TYPE.ITEM_TYPE_SEEKBAR.ordinal();
        }
        return super.getItemViewType(position);
    }

    public String getAnswer() {
           return "";
    }

    /**
     * The view type integers are these ordinals, used by both getItemViewType and
     * onCreateViewHolder, so reordering the constants keeps the two consistent.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT, ITEM_TYPE_NUMBER, ITEM_TYPE_MULTEXT, ITEM_TYPE_RADIO, ITEM_TYPE_CHECKBOX,ITEM_TYPE_DATE,ITEM_TYPE_SEEKBAR
    }

    /**
     * Keeps the watcher attached at the last bind so the next bind can remove it before reusing
     * the view.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextWatcher watcher;
        TextView tv_number;
        TextView tv_content;
        EditText et_answer;

        public TextViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            et_answer = (EditText) itemView.findViewById(R.id.et_answer);
        }
    }

    public static class NumberViewHolder extends RecyclerView.ViewHolder {
        TextWatcher watcher;
        TextView tv_number;
        TextView tv_content;
        EditText et_answer;

        public NumberViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            et_answer = (EditText) itemView.findViewById(R.id.et_answer);
        }
    }

    public static class MulTextViewHolder extends RecyclerView.ViewHolder {
        TextWatcher watcher;
        TextView tv_number;
        TextView tv_content;
        EditText et_answer;

        public MulTextViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            et_answer = (EditText) itemView.findViewById(R.id.et_answer);
        }
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        TextView tv_number;
        TextView tv_content;
        RadioGroup rg_radio;

        public RadioViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rg_radio = (RadioGroup) itemView.findViewById(R.id.rg_radio);
        }
    }

    public static class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        TextView tv_number;
        TextView tv_content;
        LinearLayout ll_container;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * The answer view is a plain TextView filled by the date dialog, and the holder keeps its
     * watcher so rebinding can detach it.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextWatcher watcher;
        TextView tv_number;
        TextView tv_content;
        TextView et_answer;

        public DateViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            et_answer = (TextView) itemView.findViewById(R.id.et_answer);
        }
    }
    /**
     * Holds the bar and the two end labels. The bar's listener is cleared at each bind instead of
     * being kept here.
     */
    public static class SeekBarViewholder extends RecyclerView.ViewHolder {
        TextView tv_number;
        TextView tv_content;
        SeekBar seekbar;
        TextView tv_min ;
        TextView tv_max ;

        public SeekBarViewholder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            seekbar = (SeekBar) itemView.findViewById(R.id.seekbar);
            tv_min = itemView.findViewById(R.id.tv_min);
            tv_max = itemView.findViewById(R.id.tv_max);
        }
    }
}
