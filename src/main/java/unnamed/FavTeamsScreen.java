/*
 * Shows a scrollable checklist of schedule preferences. Rows 1 and 2 are an exclusive series-wise
 * or date-wise choice, row 4 checks every team, rows 6 onward are single teams, and rows 0, 3 and
 * 5 are headings. The constructor builds the option list and restores states from settings 24 and
 * 25 and the FavTeams record store. handleKey moves the cursor and toggles states, render paints
 * the visible page when needsRedraw is set, and handleCommand saves or leaves. The FIRE handling
 * keeps the flags in selectionStates in step with the names in selectedTeams, and savePreferences
 * writes those names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FavTeamsScreen extends Screen {
	/**
	 * Row labels by index. Their positions are fixed because handleKey and render test rows 0 to 6
	 * by number.
	 */
	private CategoryList options = null;

	/**
	 * Index of the highlighted row. render moves 0 to 1 and handleKey skips 3 and 5, so the cursor
	 * rests on a selectable row.
	 */
	private int cursor = 0;

	private String selectedItem = null;

	/**
	 * The text scroller.
	 */
	public Paginator scroller = null;

	/**
	 * Normal card height plus a 1 px separator. It sizes only the Paginator page; render shadows
	 * it with the bare card height.
	 */
	private int rowHeight = AppContext.getInstance().getImageAssets()
			.getFullscoreCardNormal().getHeight() + 1;

	/**
	 * Names of checked team rows, saved joined by "^". It stays null until preferences are loaded
	 * or FIRE is first pressed, and savePreferences reports null as no team selected.
	 */
	private Vector selectedTeams = null;

	/**
	 * One 0/1 flag per options row; index 4 is on when all 28 team rows are checked.
	 */
	private int[] selectionStates = null;

	/**
	 * Set by the first-run save, so the following okCommand goes to the main menu instead of the
	 * choice screen.
	 */
	private boolean saveDone = false;

	public String recordName = "FavTeams";

	public FavTeamsScreen() {

		try {
			// savePreferences writes "1" to setting 24; while it is empty, loadPreferences applies
			// the defaults with every team checked.
			String savedFlag = AppContext.getInstance().settings.getEntry(
					24);
			if ((savedFlag != null) && (!savedFlag.equals(""))) {
				AppContext.getInstance().useDefaultPreferences = false;
			} else {
				AppContext.getInstance().useDefaultPreferences = true;
			}
			options = new CategoryList();
			options.add("Default schedule view");
			options.add("Series wise view");
			options.add("Date wise view");
			options.add("Schedule Preferences");
			options.add("All Matches");
			options.add("Or Select Fav. teams");
			options.add("Pakistan");
			options.add("Australia");
			options.add("England");
			options.add("West Indies");
			options.add("India");
			options.add("South Africa");
			options.add("Bangladesh");
			options.add("New Zealand");
			options.add("Zimbabwe");
			options.add("Srilanka");
			options.add("Keniya");
			options.add("Netherlands");
			options.add("Bermuda");
			options.add("Ireland");
			options.add("Cananda");
			options.add("Hong Kong");
			options.add("Scotland");
			options.add("United Arab Emirates");
			options.add("Rajasthan Royals");
			options.add("Delhi Daredevils");
			options.add("Kolkata Knight Riders");
			options.add("Deccan Chargers");
			options.add("Chennai Super Kings");
			options.add("Bangalore Royal Challengers");
			options.add("Kings XI Punjab");
			options.add("Mumbai Indians");
			options.add("Afghanistan");
			options.add("Others");
			// After this loop every entry is 0; loadPreferences and setting 25 then set the actual
			// states.
			this.selectionStates = new int[this.options.size];
			for (int i = 0; i < this.selectionStates.length; ++i) {
				if (AppContext.getInstance().useDefaultPreferences) {
					this.selectionStates[i] = 1;
				}
				this.selectionStates[i] = 0;
			}
			// Needs options filled and selectionStates sized, since loadPreferences indexes both.
			loadPreferences();

			// A value of "1" in setting 25 checks date-wise (row 2); any other value, or none,
			// checks series-wise (row 1).
			String strSelection = AppContext.getInstance().settings
					.getEntry(25);
			if ((strSelection != null) && (!strSelection.equals(""))) {
				if (strSelection.equals("1")) {
					selectionStates[2] = 1;
					selectionStates[1] = 0;
				} else {
					selectionStates[2] = 0;
					selectionStates[1] = 1;
				}
			} else {
				selectionStates[2] = 0;
				selectionStates[1] = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Once setting 26 marks setup done, the soft keys are save and back; before that they are
	 * first save and skip.
	 */
	public final void activate() {
		String setupFlag = AppContext.getInstance().settings
				.getEntry(26);
		if (setupFlag != null && !setupFlag.equals("")) {
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().saveCommand,
					AppContext.getInstance().backCommand, true);
		} else {
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().firstSaveCommand,
					AppContext.getInstance().skipCMD, true);
		}
	}

	public final void paint(Graphics g) {
	}

	/**
	 * 
	 * @param keyCode
	 */
	public final void handleKey(int keyCode) {
		// Keys are ignored while the menu is open, while a network request runs and until the last
		// move has been rendered, so at most one move is applied per frame.
		if (!AppContext.getInstance().canvas.menuOpen) {
			if (AppContext.getInstance().getNetwork().running)
				return;

			if (!needsRedraw) {
				int gameCode = display.getGameAction(keyCode);

				switch (gameCode) {

				// Example: cursor 2 goes to 3, a heading, and on to 4; cursor 4 goes to 5 and on
				// to 6. The page scrolls down once the cursor reaches scroller.end.
				case Canvas.DOWN:

					// Move selection down
					if (cursor < scroller.count - 1) {

						++cursor;
						if ((cursor == 3) || (cursor == scroller.count)
								|| (cursor == 5)) {
							++cursor;
							if (cursor >= scroller.end) {
								if (scroller.scrollable) {
									if (cursor >= (scroller.end - 1)) {
										scroller.scrollDown();
									}
								}
							}
						}
						if (cursor >= scroller.end) {
							if (scroller.scrollable) {
								if (cursor >= (scroller.end - 1)) {
									scroller.scrollDown();
								}
							}
						}
						needsRedraw = true;
						display.refresh();
					}
					break;

				// Example: cursor 6 goes to 5 and on to 4, and cursor 4 goes to 3 and on to 2.
				// Going up from 1 gives 0, which render moves back to 1. The page scrolls up when
				// the cursor passes above scroller.offset.
				case Canvas.UP:

					// Move selection up
					if (cursor > 0) {

						--cursor;
						if ((cursor == 3) || (cursor == 5)) {
							--cursor;
							if (cursor < scroller.offset) {
								scroller.scrollUp();
							}
						}
						if (cursor < scroller.offset) {
							scroller.scrollUp();
						}
						needsRedraw = true;
						display.refresh();
					}
					break;

				// Rows 1 and 2 form a radio pair handled in the else branch; every other row
				// toggles its own flag and updates selectedTeams to match.
				case Canvas.FIRE:
					// Toggle the selected item
					if (cursor != 2 && cursor != 1) {
						if (selectedTeams == null)
							selectedTeams = new Vector();

						selectedItem = null;
						if (cursor >= 3) {
							selectedItem = (String) options.get(cursor);
						}

						if (selectionStates[cursor] == 1) {
							selectionStates[cursor] = 0;
							// Unchecking row 4 clears rows 4 onward and empties the list;
							// unchecking a team also unchecks row 4 and drops that name.
							if ((selectionStates[4] == 0) && (cursor == 4)) {
								for (int i = 4; i < selectionStates.length; ++i)
									selectionStates[i] = 0;
								selectedTeams.removeAllElements();
								selectedTeams = new Vector();
							} else {
								selectionStates[4] = 0;
								selectedTeams.removeElement(selectedItem);
							}
						} else {
							selectionStates[cursor] = 1;
							// When selectionStates[4] is 1 here, the list is rebuilt with all 28
							// teams from row 6 on. Otherwise only this name is added.
							if (selectionStates[4] == 1) {
								selectedTeams = new Vector();
								for (int i = 6; i < selectionStates.length; ++i) {
									selectionStates[i] = 1;
									selectedItem = (String) options.get(i);
									selectedTeams.addElement(selectedItem);
								}
							} else {
								if (selectedItem != null && cursor > 1)
									selectedTeams.addElement(selectedItem);
								// options.size - 6 is 34 - 6 = 28, the number of team rows, so
								// adding the last unchecked team turns row 4 on.
								if (selectedTeams.size() == (options.size - 6))
									selectionStates[4] = 1;
							}
						}
					} else {
						// Pressing the row of the pair that is already checked changes nothing.
						if (cursor == 2) {
							if (selectionStates[2] == 0) {
								selectionStates[2] = 1;
								selectionStates[1] = 0;
							}
						} else if (cursor == 1) {
							if (selectionStates[1] == 0) {
								selectionStates[1] = 1;
								selectionStates[2] = 0;
							}
						}
					}
					needsRedraw = true;
					display.refresh();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 
	 * @param keyCode
	 */
	public final void handleKeyReleased(int keyCode) {
	}

	/**
	 * 
	 * @param command
	 */
	public final void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().saveCommand) {
			savePreferences();
			AppContext.getInstance().getMessageBox().show(5, "Success",
					"Your prefrences have been saved.", true);
		} else if (command == AppContext.getInstance().backCommand) {
			AppContext.getInstance().cricketFavTeams = null;
			AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0,
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		} else if (command == AppContext.getInstance().okCommand) {
			// okCommand arrives when the success message is dismissed; saveDone sends the
			// first-run path on to the main menu.
			AppContext.getInstance().canvas.menuOpen = false;
			if (saveDone == true) {
				saveDone = false;
				if (AppContext.getInstance().mainMenu == null) {
					AppContext.getInstance().mainMenu = new MainMenu();
				}
				AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			} else {
				AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			}
			needsRedraw = false;
			AppContext.getInstance().canvas.refresh();
		} else if (command == AppContext.getInstance().skipCMD) {
			// Skipping still marks setup done in setting 26, so activate and checkTimeZoneSettings
			// treat later runs as set up.
			AppContext.getInstance().settings.setEntry("1", 26);
			if (AppContext.getInstance().mainMenu == null) {
				AppContext.getInstance().mainMenu = new MainMenu();
			}
			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		} else if (command == AppContext.getInstance().firstSaveCommand) {
			savePreferences();
			saveDone = true;
			AppContext.getInstance().getMessageBox().show(5, "Success",
					"Your prefrences have been saved.", true);
			// Setting 26 is written after saving, so the next activate on this screen switches the
			// soft keys to save and back.
			AppContext.getInstance().settings.setEntry("1", 26);
		} else {
			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	/**
	 * 
	 * @param g
	 * @return
	 */
	public final Image render(Graphics g) {
		// Stops the ticker animator, then repaints only when needsRedraw is set. Either way it
		// returns the canvas back buffer, so an unchanged frame shows the last drawing.
		AppContext appContext = AppContext.getInstance();
		AppContext.getInstance().tickerAnimator
				.stop();

		// Draws only when needsRedraw is set and returns the canvas buffer either way.
		if (needsRedraw) {
			// Row height without the separator line
			int rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight();

			// Dereference outside the loop
			BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
			BitmapFont highlightFont = AppContext.getInstance().getTahomaBoldFont();

			int rowY = 1;

			int textIndent;

			// Built on the first render, using the field rowHeight for the page size. Example: a
			// 19 px card gives 20 px rows, so 200 px of content holds 10 rows per page.
			if (scroller == null)
				scroller = new Paginator(options.size, getContentHeight(),
						getContentHeight() / this.rowHeight);

			// Row 0 is a heading, so the cursor is moved off it to keep a selectable row
			// highlighted.
			if (cursor == 0)
				++cursor;
			// Paint the background white
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			// Rows 0, 3 and 5 are section headings without a checkbox
			for (int i = scroller.offset; i < scroller.end; ++i) {

				// Highlighted menu item
				if (i == cursor) {

					BitmapFont.activeFont = highlightFont;
					// Headings are drawn in bold with no card background and no checkbox; rows 0
					// and 3 start their text at x 5 and row 5 at x 20.
					if ((i == 0) || (i == 3) || (i == 5)) {
						if ((i == 0) || (i == 3)) {
							textIndent = 0;
						} else {
							textIndent = 15;
						}
						BitmapFont.activeFont = highlightFont;
					} else {
						textIndent = 15;
						g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, rowY,
								g.TOP | g.LEFT);
					}

					// The text is centred vertically in the card. With a 20 px card and a 12 px
					// line height it starts at rowY + 4 + 1, that is rowY + 5.
					TextUtil.drawText(
							options.get(i).toString(),
							textIndent
									+ 5,
							rowY
									+ (appContext.getImageAssets().getFullscoreCardSelected()
											.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g);
					if (i == 0 || i == 3 || i == 5) {

					} else {
						// The 12 px wide clip at x 5 shows one slice of the checkbox image. Drawn
						// at x 5, the image shows columns 0 to 11 for a checked row; drawn at x
						// -7, it shows columns 12 to 23 for an unchecked row. The clip is then
						// reset to the full canvas.
						if (selectionStates[i] == 1) {
							g.setClip(
									5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									12,
									AppContext.getInstance().getImageAssets().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageAssets().getCheckBox(), 5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									g.TOP | g.LEFT);
							g.setClip(
									0,
									0,
									AppContext.getInstance().canvas.getWidth(),
									AppContext.getInstance().canvas.getHeight());
						} else {
							g.setClip(
									5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									12,
									AppContext.getInstance().getImageAssets().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageAssets().getCheckBox(), -7,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									g.TOP | g.LEFT);
							g.setClip(
									0,
									0,
									AppContext.getInstance().canvas.getWidth(),
									AppContext.getInstance().canvas.getHeight());
						}

					}
					// The selected row advances rowY by the selected card height plus 1; other
					// rows advance by the normal card height plus 1.
					rowY += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
				} else {
					// Normal menu item
					BitmapFont.activeFont = normalFont;
					if ((i == 0) || (i == 3) || (i == 5)) {
						if ((i == 0) || (i == 3)) {
							textIndent = 0;
						} else {
							textIndent = 15;
						}
						BitmapFont.activeFont = highlightFont;
					} else {
						textIndent = 15;
						g.drawImage(AppContext.getInstance().getImageAssets()
								.getFullscoreCardNormal(), 0,
								rowY, g.TOP | g.LEFT);
					}

					TextUtil.drawText(
							options.get(i).toString(),
							textIndent
									+ 5,
							rowY
									+ (appContext.getImageAssets().getFullscoreCardSelected()
											.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g);
					if (i == 0 || i == 3 || i == 5) {

					} else {
						if (selectionStates[i] == 1) {
							g.setClip(
									5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									12,
									AppContext.getInstance().getImageAssets().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageAssets().getCheckBox(), 5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									g.TOP | g.LEFT);
							g.setClip(
									0,
									0,
									AppContext.getInstance().canvas.getWidth(),
									AppContext.getInstance().canvas.getHeight());
						} else {
							g.setClip(
									5,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									12,
									AppContext.getInstance().getImageAssets().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageAssets().getCheckBox(), -7,
									rowY
											+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
													.getHeight() - AppContext.getInstance()
													.getImageAssets().getCheckBox()
													.getHeight()) / 2,
									g.TOP | g.LEFT);
							g.setClip(
									0,
									0,
									AppContext.getInstance().canvas.getWidth(),
									AppContext.getInstance().canvas.getHeight());
						}

					}
					rowY += rowHeight + 1;
				}
			}

			// Render the Vertical scroller
			if (scroller.scrollable)
				appContext.drawVerticalTiles(g,
						getContentWidth() - 4, 0, scroller.trackLength,
						scroller.step, scroller.thumbY);

			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	/**
	 * Sets the saved flags and setting 24 whatever the outcome. Names are stored each followed by
	 * "^", so India and Pakistan give "India^Pakistan^". An empty list deletes both the FavTeams
	 * and FavoriteMatches stores. A null list only shows an error, while setting 25 and the
	 * calendar reset below still happen.
	 */
	private void savePreferences() {
		AppContext.getInstance().preferencesSaved = true;
		AppContext.getInstance().useDefaultPreferences = false;
		AppContext.getInstance().reloadSchedule = true;
		AppContext.getInstance().settings.setEntry("1", 24);

		int count = 0;
		if (selectedTeams == null) {
			AppContext.getInstance().getMessageBox().show(5, "Error",
					"No team is selected.", true);
		} else {
			count = selectedTeams.size();
			if (count != 0) {
				String joinedTeams = "";
				for (int i = 0; i < count; i++) {
					String strTeam = (String) selectedTeams.elementAt(i);
					joinedTeams = joinedTeams + strTeam + "^";
				}
				RecordStoreHelper rms = new RecordStoreHelper();
				// Deleting the store first leaves it with one record, which loadPreferences reads
				// as the first listed id.
				rms.deleteStore(this.recordName);
				rms.addRecord(joinedTeams.getBytes(), this.recordName);
				// deleting the earlier saved matches in FavoriteMatches rms
				rms.deleteStore("FavoriteMatches");
				AppContext.getInstance().preferencesSaved = true;
			} else {
				selectedTeams.removeAllElements();
				RecordStoreHelper rms = new RecordStoreHelper();
				rms.deleteStore("FavTeams");
				rms.deleteStore("FavoriteMatches");
				Thread t = new Thread() {
					public final void run() {

					}
				};
				t.start();
				AppContext.getInstance().preferencesSaved = true;
			}
		}

		// Setting 25 is "0" for series-wise and "1" for date-wise; matchCalendarScreen is cleared so it
		// is rebuilt with the new choice.
		if (selectionStates[1] == 1) {
			AppContext.getInstance().settings.setEntry("0", 25);
		} else if (selectionStates[2] == 1) {
			AppContext.getInstance().settings.setEntry("1", 25);
		}

		AppContext.getInstance().matchCalendarScreen = null;
	}

	/**
	 * When no record is stored and nothing was saved this session, the defaults check every team
	 * and row 4. Otherwise the first record is split on "^" and each name is matched against rows
	 * 5 onward; a name not found leaves the index at 0, a heading row drawn without a checkbox.
	 */
	private void loadPreferences() {
		RecordStoreHelper rms = new RecordStoreHelper();
		if (rms.isEmpty(this.recordName)) {
			if (!AppContext.getInstance().preferencesSaved) {
				if (AppContext.getInstance().useDefaultPreferences) {
					selectedTeams = new Vector();
					for (int i = 6; i < selectionStates.length; ++i) {
						selectionStates[i] = 1;
						selectedItem = (String) options.get(i);
						selectedTeams.addElement(selectedItem);
					}
					selectionStates[4] = 1;
				}
			}
		} else {
			int[] recIds = rms.listRecordIds(this.recordName);
			byte[] teamBytes = rms.getRecord(this.recordName, recIds[0]);
			String strTeams = new String(teamBytes);
			CategoryList storedTeams = TextUtil.splitToList(strTeams, "^", false);
			selectedTeams = new Vector();

			int selTeamsCount = storedTeams.size;
			int totalOptionCount = options.size;
			for (int i = 0; i < selTeamsCount; i++) {
				String strTeam = (String) storedTeams.get(i);
				selectedTeams.addElement(strTeam);
				int j = 0;
				int teamIndexInOptions = 0;
				for (j = 5; j < totalOptionCount; j++) {
					if (strTeam.equals(options.get(j))) {
						teamIndexInOptions = j;
						break;
					}
				}
				selectionStates[teamIndexInOptions] = 1;
				// Row 4 follows the running count, so after the last name it is on only when all
				// 28 teams were stored.
				if (selectedTeams.size() == (totalOptionCount - 6)) {
					selectionStates[4] = 1;
				} else {
					selectionStates[4] = 0;
				}
			}
		}
	}
}
