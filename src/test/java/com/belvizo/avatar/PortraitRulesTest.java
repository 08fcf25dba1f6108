/*
 * Checks the portrait editor's data rules under Robolectric: new portraits fill six slots in turn,
 * an eye offset put back to zero by a part change survives saving and reopening, a hair column's
 * length stops at the first resource name that resolves to 0, and each gender's columns have cells
 * and portrait parts. Saves are posted to the render thread and followed by run(300), so the write
 * finishes before the slot count or the reopened portrait is read. The two tests that use launch()
 * pause the view before asserting, which stops that render thread.
 */
package com.belvizo.avatar;

import static com.belvizo.avatar.AppStart.launch;
import static com.belvizo.avatar.AppStart.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.mainMenu.AlbumScene;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.avatar.ui.portrait.data.ManData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the editor jobs rest on: saved slots, the built cell names, each gender's columns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class PortraitRulesTest {

	/**
	 * Builds a cell with a fixed column and cell index, to pass to calls that take a cell, such as
	 * getCellResId and changePart.
	 */
	static PortraitCell cell(final int type, final int index) {
		return new PortraitCell() {
			public int getTypeIndex() { return type; }
			public int getCellIndex() { return index; }
		};
	}

	@Test
	public void newPortraitsTakeSixSlotsInTurnAndTheAlbumListsTheOldestFirst() throws Exception {
		MainActivity activity = launch(); // saving runs on the render thread
		// next[i] holds the slot count read after save i. The expected {1, 2, 3, 4, 5, 0, 1} shows
		// it wrapping: after the sixth save it is back at 0, and the seventh save writes slot 0
		// again and moves it to 1.
		int[] next = new int[7];
		for (int i = 0; i < next.length; i++) {
			// Slot -1 makes each editor a new portrait, so every save takes the next slot.
			final PortraitScreen editor = new PortraitScreen(activity.mainView, null, 1, -1);
			activity.mainView.postRunnable(() -> editor.save(false, null));
			run(300);
			next[i] = PortraitScreen.getRoundCount(1, activity);
		}
		activity.mainView.onPaused();
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 0, 1 }, next);
		// Only gender 1 was saved, so gender 0's count is still 0: the counts are kept per gender.
		assertEquals(0, PortraitScreen.getRoundCount(0, activity));
		assertEquals(1, AlbumScene.getRoundCountById(0, 1, activity)); // slot 0 was written again
		assertEquals(0, AlbumScene.getRoundCountById(5, 1, activity));
	}

	@Test
	public void aPartPutBackAtZeroAndSavedAgainIsRestoredUnmoved() throws Exception {
		MainActivity activity = launch();
		for (int slot = -1; slot <= 0; slot++) { // a new girl goes to slot 0, then slot 0 is edited
			final PortraitScreen editor = new PortraitScreen(activity.mainView, null, 1, slot);
			// The eye column is selected with uiTypeChanged before its part is moved or swapped.
			int eyes = editor.comData.getColumnIndex(DataInterface.EYE);
			editor.uiTypeChanged(eyes);
			if (slot < 0) editor.getPortrait().getPart(R.id.PorEye).setOffsetY(-46.8f); // the slide bar's drag
			else editor.getPortrait().changePart(cell(eyes, 1), cell(eyes, 2)); // another eye puts it back at 0
			editor.setHasUnsaveChange();
			activity.mainView.postRunnable(() -> editor.save(false, null));
			run(300);
		}
		// A fresh editor on slot 0 reads the second save's data, so the offset must be 0 rather
		// than the first save's -46.8.
		PortraitScreen reopened = new PortraitScreen(activity.mainView, null, 1, 0);
		activity.mainView.onPaused();
		assertEquals(0, reopened.getPortrait().getPart(R.id.PorEye).getOffsetY(), 0.01f);
	}

	@Test
	public void aColumnEndsAtTheFirstMissingCellName() {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources real = app.getResources();
		// Wraps the app so that only the lookup of cell_m_hair04 returns 0. Every other name goes
		// to the real resources.
		Context gap = new ContextWrapper(app) {
			final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
				@Override
				public int getIdentifier(String name, String type, String packageName) {
					return name.equals("drawable/cell_m_hair04") ? 0 : real.getIdentifier(name, type, packageName);
				}
			};

			@Override
			public Resources getResources() {
				return resources;
			}
		};
		Data data = new ManData(gap);
		int hair = data.getColumnIndex(DataInterface.HAIR);
		assertEquals(4, data.getComponentNum(hair)); // none, 01, 02, 03: 05 and on are not reached
		assertEquals(R.drawable.cell_m_hair03, data.getCellResId(cell(hair, 3)));
		// Cell 4 lies past the shortened column, so it resolves to no resource.
		assertEquals(0, data.getCellResId(cell(hair, 4)));
		// The real context gives 101 hair cells, so the shorter count above comes only from the
		// one missing name.
		assertEquals(101, new ManData(app).getComponentNum(hair));
	}

	@Test
	public void eachGendersColumnsHaveTheirCellsAndTheirParts() {
		// Built directly and never saved, so no render-thread run or pause is needed here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int gender = 0; gender < 2; gender++) {
			PortraitScreen editor = new PortraitScreen(activity.mainView, null, gender, -1);
			Data data = (Data) editor.comData;
			// For every column: more than one cell, a default selection in range, and a last cell
			// that resolves to a resource.
			for (int column = 0; column < data.getTypeNum(); column++) {
				int cells = data.getComponentNum(column);
				assertTrue(cells > 1);
				assertTrue(data.getDefaultSelIndex(column) < cells);
				assertNotEquals(0, data.getCellResId(cell(column, cells - 1)));
				// A part name of 0 means the column has no portrait part to look up.
				int part = Data.getPartName(data.getColumnType(column));
				if (part != 0) assertNotNull(editor.getPortrait().getPart(part));
			}
			// a beard for him, a lip colour for her
			assertEquals(gender == 0, data.getColumnIndex(DataInterface.BEARD) >= 0);
			assertEquals(gender == 1, data.getColumnIndex(DataInterface.MOUTH_COLOR) >= 0);
			assertEquals(gender == 0, editor.getPortrait().getPart(R.id.PorBeard) != null);
		}
	}
}
