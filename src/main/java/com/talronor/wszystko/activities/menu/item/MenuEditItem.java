/*
 * Builds one labeled input row whose behavior is chosen by an EditItemType. Password, Email, Text
 * and Name are typed directly, with helper listeners managing focus, a clear icon and change
 * notification. Gender and BirthDate disable typing and open a list or date dialog on tap, and
 * that dialog's listener writes the result back into the same EditText. validate checks the text
 * against the type's rule and marks a failure by turning the divider and label red through
 * setError, while clearError restores them. The package-private fields editText, clearIcon,
 * changeListener and host are the shared state the listener classes read.
 */
package com.talronor.wszystko.activities.menu.item;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.BaseMenuFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuEditItem extends RelativeLayout {
	private LinearLayout container;
	private TextView label;
	EditText editText;
	ImageView clearIcon;
	private View divider;
	/**
	 * Used by initViews as the starting text and, for BirthDate, as the picker's starting date, so
	 * it must be set before initViews runs.
	 */
	private String initialValue = null;
	/**
	 * Kept apart from the label view because setError can overwrite the view's text, and
	 * clearError needs the original wording to restore it.
	 */
	private String labelText = null;
	/**
	 * Lets clearError skip resetting colors when no error is showing.
	 */
	private boolean hasError = false;
	/**
	 * One shared long-style, locale-dependent format: BirthDateSetListener writes with it and
	 * validate parses with it, so a picked date parses back.
	 */
	public static final DateFormat dateFormat = DateFormat.getDateInstance(
	        DateFormat.LONG);
	private EditItemType type;
	ChangeListener changeListener;
	BaseMenuFragment host;

	public MenuEditItem(Context context, BaseMenuFragment host, String hint, String label, EditItemType type) {
		super(context);
		this.type = type;
		this.host = host;
		labelText = label; // useful for a whole lifecycle, passed to setError
		initViews(context);
		if (hint != null) {
			editText.setHint(hint);
		}
		if (label != null) {
			this.label.setText(label);
			this.label.setVisibility(View.VISIBLE);
		} else {
			this.label.setVisibility(View.GONE);
		}

	}

	public MenuEditItem(Context context, BaseMenuFragment host, String hint, String label, EditItemType type, String initialValue) {
		super(context);
		this.type = type;
		this.host = host;
		// Assigned before initViews, which reads it to prefill the field and to seed the date
		// picker.
		this.initialValue = initialValue;
		labelText = label; // useful for a whole lifecycle, passed to setError
		initViews(context);
		if (hint != null) {
			editText.setHint(hint);
		}
		if (label != null) {
			this.label.setText(label);
			this.label.setVisibility(View.VISIBLE);
		} else {
			this.label.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates the row layout into this view, looks up its children and wires behavior for the
	 * type; it relies on type, host and initialValue already being set by the constructor.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_edit_item, this);
		container = (LinearLayout) findViewById(R.id.menu_edit_item_container_LL);
		clearIcon = (ImageView) findViewById(R.id.menu_edit_item_clear_IV);
		editText = (EditText) findViewById(R.id.menu_edit_item_et);
		divider = container.findViewById(R.id.menu_edit_item_divider);
		if (initialValue != null) {
			editText.setText(initialValue);
		}
		label = (TextView) findViewById(R.id.menu_edit_item_label);
		switch (type) {
			case Password: {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editText.setTransformationMethod(new PasswordTransformationMethod());
				focusOnClick();
				bindListeners(editText, clearIcon);
				break;
			}
			case Email: {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				focusOnClick();
				bindListeners(editText, clearIcon);
				break;
			}
			case Text: {
			    focusOnClick();
			    bindListeners(editText, clearIcon);
				break;
			}
			case Name: {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				focusOnClick();
                bindListeners(editText, clearIcon);
				break;
			}
			// The dialog is built here from host.getActivity(), so the host needs its activity
			// when the item is constructed.
			case Gender: {
				AlertDialog dialog = new AlertDialog.Builder(host.getActivity())
						.setTitle(R.string.profile_select_gender)
						.setItems(R.array.genders, new GenderClickListener(this))
						.create();
				setOnClickToShowDialog(dialog);
				break;
			}
			case BirthDate: { 
				Calendar now = Calendar.getInstance();
				String startValue = initialValue;
				// An initialValue that does not parse with dateFormat is treated as absent.
				if (startValue != null) {
					try {
						now.setTime(dateFormat.parse(startValue));
					}
					catch (ParseException e) {
						startValue = null;
					}
				}
				// With no usable start value the picker opens eighteen years before today; a 29
				// February start rolls to 1 March, since Calendar is lenient by default.
				if (startValue == null) {
					now.set(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				}
				int year = now.get(Calendar.YEAR);
				int month = now.get(Calendar.MONTH);
				int day = now.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(host.getActivity(), 
					new BirthDateSetListener(this), year, month, 
					day);
				// Caps the picker at the current moment so no future birth date can be chosen.
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				setOnClickToShowDialog(dialog);
				
				break;
			}
		}
	}

	/**
	 * Only the typed types get these listeners; dialog types get no clear-icon handling and no
	 * validation on blur.
	 */
	private void bindListeners(final EditText editText, final View clearIcon) {
		editText.setOnFocusChangeListener(new EditFocusChangeListener(this, editText));
		clearIcon.setOnClickListener(new ClearClickListener(this, editText));
		editText.addTextChangedListener(new EditTextWatcher(this, clearIcon));
	}

	/**
	 * matches() needs the whole text to fit the pattern, not just a part of it, and the pattern is
	 * compiled anew on each call.
	 */
	private boolean matchesPattern(String regExp) {
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(editText.getText());
		return matcher.matches();
	}

	private void focusOnClick() {
		setClickable(true);
		setOnClickListener(new EditFocusClickListener(this));
	}

	/**
	 * If there was an error previously, clear it
	 */
	void clearError() {
		if (hasError) {
			hasError = false;
			divider.setBackgroundColor(getResources().getColor(R.color.menu_divider));
			if (labelText != null) {
				label.setText(labelText);
			}
			label.setTextColor(getResources().getColor(R.color.menu_edit_label));
		}
	}

	/**
	 * Disabling the EditText and making it unclickable lets taps reach this layout, whose listener
	 * opens the dialog; it also keeps the keyboard and cursor out of a field that only the dialog
	 * fills.
	 */
	private void setOnClickToShowDialog(final Dialog dialog) {
		setClickable(true);
		setOnClickListener(new ShowDialogClickListener(this, dialog));
		editText.setEnabled(false);
		editText.setClickable(false);
		editText.setLongClickable(false);
		editText.setCursorVisible(false);
	}

	/**
	 * Checks the current text against the type's rule, calls setError or clearError to match, and
	 * returns whether the text passed; the focus listener also calls it on blur.
	 */
	public boolean validate() {
		boolean valid = true;
		switch (type) {
			case Password: {
				// Needs a digit, a lowercase and an uppercase ASCII letter, no whitespace and at
				// least six characters: Abc123 passes, while abc123 fails for lack of an uppercase
				// letter.
				if (!matchesPattern("^((?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{6,})$")) {
					valid = false;
					setError(getResources().getString(R.string.password_requirements));
				} else {
					clearError();
				}
				break;
			}
			case Email: {
				if (!matchesPattern("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?")) {
					setError(getResources().getString(R.string.invalid_email));
					valid = false;
				} else {
					clearError();					
				}
				break;
			}
			case Text: {
                // Empty text is valid here; otherwise up to 160 characters are allowed, drawn from
                // ASCII word characters, the Cyrillic block, whitespace and the listed
                // punctuation.
                if((editText.getText().length() == 0) || matchesPattern(
                		"^[\\u0400-\\u04FF\\w\\d\\s\\.\\*\\(\\)\\-%#$@:;,_'`\"\"\\\\/\\?!?\\[\\]=\\?&~\\{\\}\\+*!\\u2122]{1,160}$")){
                	clearError();
                } else{
                	// Null keeps the label's current wording and only switches the colors to red.
                	setError(null);
                	valid = false;
                }
				break;
			}
			case Name: {
				// Same character rule as Text, but the {1,160} bound makes empty text fail; an
				// empty field shows its label as the error.
				if (matchesPattern("^[\\u0400-\\u04FF\\w\\d\\s\\.\\*\\(\\)\\-%#$@:;,_'`\"\"\\\\/\\?!?\\[\\]=\\?&~\\{\\}\\+*!\\u2122]{1,160}$")) { // only clear if not empty
					clearError();
				} else {
					if (editText.getText().toString().length() == 0) {
						// No text, show the label as error
						setError(labelText);
					} else {
						// Show no error text
						setError(null);
					}
					valid = false;
				}
				break;
			}
			case Gender: {
				if (editText.getText().length() > 0) {
					clearError();
				} else {
					setError(labelText);
					valid = false;
				}
				break;
			}
			// The text must parse back with dateFormat; BirthDateSetListener writes with that same
			// format.
			case BirthDate: {
				try {
					dateFormat.parse(editText.getText().toString());
					clearError();
				}
				catch (ParseException e) {
					valid = false;
					setError(labelText);
				}
			}
		}
		return valid;
	}

	public LinearLayout getContainerLayout() {
		return container;
	}

	public EditText getEditText() {
		return editText;
	}
	
	public String getTextValueString() {
		return editText.getText ().toString ();
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Marks the error state and paints the divider and label red; a null text leaves the label
	 * wording as it is.
	 */
	public void setError(String text) {
		hasError = true;
		divider.setBackgroundColor(getResources().getColor(R.color.red));
		if (text != null) {
			label.setText(text);
		}
		label.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * For typed types this fires the text watcher and so the change listener; initialValue is
	 * updated, but dialogs built in initViews are not rebuilt.
	 */
	public void setText(String text) {
		editText.setText(text);
		initialValue = text;
	}

}
