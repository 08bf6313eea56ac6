/*
 * Robolectric tests of the shared UI controls. Each runs on a fresh, set-up Activity. Dialogs are
 * checked through the view ids of their panel and their clicks through a shared recorder. Toasts
 * are read back with ShadowToast. The list adapters are given a row layout through getItemId and
 * driven with recycled rows, to show that each row's state follows its position. TextViewPlus is
 * checked with attribute sets built by Robolectric.
 */
package com.calbevex.simpletools.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbevex.simpletools.common.R;
import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.adapter.DeletableListViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

/**
 * The shared library's controls: the dialog builder, the toast, the text radio group and the list
 * adapters with check boxes and delete buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * JUnit builds a new instance per test, so every test gets its own activity and an empty
	 * clicks list.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final ArrayList<String> clicks = new ArrayList<String>();

	/**
	 * Each entry is the dialog's class simple name followed by the button constant, so one list
	 * shows both the dialog type and the button order.
	 */
	final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(dialog.getClass().getSimpleName() + which);
		}
	};

	/** A row layout of the app, which the adapters inflate from the item id. */
	int layout(String name) {
		// The adapters below return this id from getItemId. getIdentifier gives 0 when no layout
		// has that name.
		return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
	}

	@Test
	public void dialogShowsItsPartsAndReportsEachButton() {
		DialogPlus.Builder builder = new DialogPlus.Builder(activity).setTitle(R.string.free_for_you)
				.setMessage("Send us your opinion").setIcon(R.drawable.ic_notification)
				.setPositiveButton(R.string.close_app, recorder).setNegativeButton("Later", recorder);
		// The neutral button is set outside the chain, and create() must still place it.
		builder.setNeutralButton(R.string.not_now, recorder);
		DialogPlus dialog = builder.create();
		dialog.show();
		View root = dialog.findViewById(R.id.parentPanel);
		assertEquals(activity.getString(R.string.free_for_you), ((TextView) root.findViewById(R.id.alertTitle)).getText());
		assertEquals("Send us your opinion", ((TextView) root.findViewById(R.id.message)).getText());
		// The icon is compared through the resource its background drawable was made from, so the
		// builder must set the icon as a background.
		assertEquals(R.drawable.ic_notification,
				shadowOf(root.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		// The negative button is placed in button3, not button2.
		assertEquals(activity.getString(R.string.close_app), ((Button) root.findViewById(android.R.id.button1)).getText());
		assertEquals("Later", ((Button) root.findViewById(android.R.id.button3)).getText());
		root.findViewById(android.R.id.button1).performClick();
		root.findViewById(android.R.id.button3).performClick();
		root.findViewById(android.R.id.button2).performClick();
		// Clicks on button1, button3 and button2 give positive, negative and neutral in that
		// order. So button3 carries the negative and button2 the neutral, the reverse of the
		// platform AlertDialog ids.
		assertEquals(Arrays.asList("DialogPlus" + DialogInterface.BUTTON_POSITIVE, "DialogPlus"
				+ DialogInterface.BUTTON_NEGATIVE, "DialogPlus" + DialogInterface.BUTTON_NEUTRAL), clicks);

		TextView content = new TextView(activity);
		// This dialog is created but never shown, and its panel can still be searched.
		DialogPlus bare = new DialogPlus.Builder(activity).setTitle("Choose").setContentView(content).create();
		View panel = bare.findViewById(R.id.parentPanel);
		// A custom content view becomes the first child of contentPanel and replaces the message
		// view, so the message lookup gives null.
		assertSame(content, ((ViewGroup) panel.findViewById(R.id.contentPanel)).getChildAt(0));
		assertNull(panel.findViewById(R.id.message));
		// With no button set, all three button slots are hidden.
		for (int id : new int[] { android.R.id.button1, android.R.id.button2, android.R.id.button3 }) {
			assertEquals(View.GONE, panel.findViewById(id).getVisibility());
		}
	}

	@Test
	public void toastShowsTheTextInTheGivenLayout() {
		// The short overload defaults to a long toast, centered, 40 pixels down.
		Toast.show(activity, R.layout.toast_text_base, "Saved");
		android.widget.Toast toast = ShadowToast.getLatestToast();
		assertEquals("Saved", ((TextView) toast.getView().findViewById(android.R.id.text1)).getText());
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals(40, toast.getYOffset());
		assertEquals(android.widget.Toast.LENGTH_LONG, toast.getDuration());

		// The four-argument overload passes its duration through.
		Toast.show(activity, R.layout.toast_text_base, "Short", android.widget.Toast.LENGTH_SHORT);
		assertEquals(android.widget.Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void radioGroupSelectsOneChildAtATime() {
		TextRadioGroup group = new TextRadioGroup(activity);
		final ArrayList<View> checked = new ArrayList<View>();
		group.setOnCheckedChangedListener(new TextRadioGroup.OnCheckedChangedListener() {
			public void onCheckedChanged(TextRadioGroup g, View check) {
				checked.add(check);
			}
		});
		TextView[] radios = new TextView[3];
		for (int i = 0; i < radios.length; i++) {
			radios[i] = new TextView(activity);
			// The ids run from 1 to 3, so setChecked(2) below selects radios[1], the second child.
			radios[i].setId(i + 1);
			group.addView(radios[i]);
		}
		// The choice is made before the group is attached. Selection must still show once it is in
		// the window.
		group.setChecked(2);
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		frame.addView(group);
		assertTrue(radios[1].isSelected());
		assertFalse(radios[0].isSelected());

		radios[2].performClick();
		// The listener gets the initial setChecked and then the click, in order, and the click
		// clears the old selection.
		assertEquals(Arrays.<View>asList(radios[1], radios[2]), checked);
		assertTrue(radios[2].isSelected());
		assertFalse(radios[1].isSelected());

		// Attached again, the group keeps the choice made on it.
		frame.removeView(group);
		// Detaching and attaching again must not bring back the first choice of id 2.
		frame.addView(group);
		assertTrue(radios[2].isSelected());
		assertFalse(radios[1].isSelected());
	}

	@Test
	public void checkboxAdapterKeepsEachRowsStateAndReportsChanges() {
		final ArrayList<String> changes = new ArrayList<String>();
		CheckboxListViewAdapter<String> adapter = new CheckboxListViewAdapter<String>(
				new ArrayList<String>(Arrays.asList("mail", "maps", "game")), new ArrayList<Boolean>(Arrays.asList(false, true, false))) {
			public long getItemId(int position) {
				// The adapter inflates the layout whose id this returns. Returning convertView
				// keeps that inflated row unchanged.
				return layout("item_checkable");
			}

			public View getItemView(int position, View convertView, ViewGroup parent) {
				return convertView;
			}
		};
		adapter.setOnCheckedChangeListener(new CheckboxListViewAdapter.OnCheckedChangeListener() {
			public void onCheckedChange(int index, boolean isChecked, Object object) {
				changes.add(index + " " + isChecked + " " + object);
			}
		});
		FrameLayout parent = new FrameLayout(activity);
		View row = adapter.getView(0, null, parent);
		CheckBox box = (CheckBox) row.findViewById(android.R.id.checkbox);
		assertFalse(box.isChecked());
		// A click reports the index, the new state and the element: "0 true mail".
		box.performClick();
		assertEquals(Arrays.asList("0 true mail"), changes);

		// The recycled row shows the second element's state, and a toggle changes that element.
		assertTrue(((CheckBox) adapter.getView(1, row, parent).findViewById(android.R.id.checkbox)).isChecked());
		// Toggling position 1 flips "maps" from true to false and reports it.
		adapter.toggle(row, 1);
		assertEquals("1 false maps", changes.get(changes.size() - 1));
		// Setting position 2 leaves "mail" and "game" checked, in list order.
		adapter.setChecked(2, true);
		assertEquals(Arrays.asList("mail", "game"), adapter.getCheckedItem());

		// A new list resets the states, so nothing is checked and the count follows the new list.
		adapter.setList(new ArrayList<String>(Arrays.asList("notes")));
		assertEquals(0, adapter.getCheckedItem().size());
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void deletableAdapterRemovesTheTappedRowAndReportsIt() {
		final ArrayList<Object> deleted = new ArrayList<Object>();
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("mail", "maps", "game"));
		DeletableListViewAdapter<String> adapter = new DeletableListViewAdapter<String>(list) {
			public long getItemId(int position) {
				return layout("item_deletable");
			}

			public View getItemView(int position, View convertView, ViewGroup parent) {
				return convertView;
			}
		};
		adapter.setOnDeletedListener(new DeletableListViewAdapter.OnDeletedListener() {
			public void onDeleted(View view, Object object) {
				deleted.add(object);
			}
		});
		FrameLayout parent = new FrameLayout(activity);
		// The row built for position 2 is reused for position 1 and then clicked. The click must
		// delete "maps" from the very list given to the constructor.
		View row = adapter.getView(2, null, parent);
		adapter.getView(1, row, parent).performClick();
		assertEquals(Arrays.asList("mail", "game"), list);
		assertEquals(Arrays.<Object>asList("maps"), deleted);
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void textViewPlusTakesTheTypefaceThatItsAttributeNames() {
		// Robolectric's typeface only checks that the asset exists, so an app asset stands for a font.
		TextViewPlus text = new TextViewPlus(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.typeface_dir, "admob.jar").build());
		// The family name of the created typeface shows which asset path the attribute supplied.
		ShadowLegacyTypeface typeface = Shadow.extract(text.getTypeface());
		assertEquals("admob.jar", typeface.getFontDescription().getFamilyName());

		text = new TextViewPlus(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.typeface_dir, "no_such_font.ttf").build());
		// A font asset that does not exist leaves the typeface null instead of throwing.
		assertNull(text.getTypeface());
	}
}
