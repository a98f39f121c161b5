import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central frame loop and screen/state machine.
 */
class GameController implements Runnable
{
	// Core collaborators.
	private static GameCanvas canvas = null;
	private static WokWM midlet = null;
	private static SoundPlayer soundPlayer = null;

	// Frame timing and pause state.
	private volatile Thread thread = null;
	private volatile int frameDelay = 0; // in ms
	private volatile boolean paused = false;
	private volatile boolean drawn = false;
	private volatile int state;
	private volatile int substate;
	private volatile int idleTime = 0; //times in ms
	private volatile SelectorItem menuBar;

	// Menu/widget rendering and simulation state.
	private TrackScene race;
	private static Component[] widgets;
	private static Component[] removedWidgets;
	private static volatile int widgetCount, removedCount;
	private int optionMode = 0;
	public static int clickCount = 0;
	private final int[][] wokRatings = new int[][]{ {0, 0, 2}, {1, 1, 1}, {2, 2, 0}, {2, 2, 2}};
	private boolean cupMode;
	private int playerCount, wokClass, currentPlayer, roundIndex;
	private int[] driverChoices, wokTypes, scores, cupTotals;
	private boolean scoreSubmitted = false;
	private int pendingRank = -1;
	private int[] playerOrder;
	private Component background;
	private boolean debugFlag = false;
	private Image loadingImage;
	private int loadPercent = 0;

	// UI layout and color tables.
	int[] columnOffsets = new int[]{14, 18, 158};
	private int[] runLabelWidths = new int[]{123, 98, 83, 128};
	private int[] teamColors = new int[]{0xddaa00, 0x4444ff, 0x119911, 0xee7777};

	public GameController(WokWM midlet, GameCanvas canvas)
	{
		GameController.midlet = midlet;
		GameController.canvas = canvas;
		idleTime = 0;
		menuBar = null;

		// Preallocate fixed-size widget buffers for menu and retained UI state.
		widgets = new Component[64];
		removedWidgets = new Component[64];
		widgetCount = 0;
		removedCount = 0;
		substate = -2;
		idleTime = 0;
		loadingImage = WokWM.loadImage("/loading.png");

		this.state = -3;
	}

	public void run()
	{
		Thread currentThread = Thread.currentThread(); // for the finish mechanism
		try
		{
			while (currentThread == thread)
			{
				// Frame step: update simulation/UI and paint exactly one frame.
				long frameTime = System.currentTimeMillis();
				if (state == -3)
				{
					clearWidgets();
					loadingImage = WokWM.loadImage("/loading.png");
					WokWM.loadResource("/gfx.set", 0, 85);
					soundPlayer = new SoundPlayer(this, 85, 100);
					loadingImage = null;
					PositionedSprite splash = new PositionedSprite("/splash.png", 0, 0);
					addWidget(splash);
					getSoundPlayer().play(0);
					state = -2;
				}
				if (!paused && state != 0 && state != -1)
				{
					if (state < 4096 && state != 1)
					{
						if (idleTime < 5000)
						{
							idleTime += 100;
						} else
						{
							advanceState();
						}
					} else
					{
						advanceState();
					}
				}
				updateFrame();
				if (canvas.isShown())
				{
					canvas.repaint();
					canvas.serviceRepaints();
					if (paused)
					{
						if (state == -1)
						{
							if (substate == 0)
							{
								resume();
							}
						}
					}
				}
				frameTime = System.currentTimeMillis() - frameTime;
				frameDelay = (int) (100 - frameTime);

				if (frameDelay > 6)
				{
					// Sleep only when there is enough slack to avoid busy-waiting.
					WokWM.sleep(frameDelay);
				} else
				{
					Thread.yield();
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Updates all widgets
	 */
	public void updateFrame()
	{
		if (!paused)
		{
			if (state == -1 || state == 0 || menuBar != null)
			{
				if (canvas.isShown())
				{
					// read and reset the keyStates
					int keyStates = canvas.consumePressedKeys();
					int heldKeys = canvas.getHeldKeys();
					drawn = true;
					if (menuBar != null)
					{
						menuBar.update(keyStates, heldKeys);
					} else
					{
						// soft keys open the pause menu
						if ((keyStates & 0x60000000) != 0)
						{
							showMainMenu();
							return;
						}

					}
					synchronized (this)
					{
						if (menuBar == null || state == -1 || substate == 0)
						{
							int i = 0;
							for (i = 0; i < widgetCount; i++)
							{
								widgets[i].update(keyStates, heldKeys);
							}
						}
						flushRemovedWidgets();
						if (menuBar != null)
						{
							state = menuBar.getSelected();
						} else
						{
							int i = 0;
							for (i = 0; i < widgetCount; i++)
							{
								state = Math.max(state, widgets[i].getSelected());
							}
						}
						flushRemovedWidgets();
					}
					if (state > 0 && state < 4096)
					{
						idleTime = 0;
					}
				} else
				{
					if (drawn)
					{
						pause();
					}
				}
			}
		}
	} // end updateFrame()

	/**
	 * Builds the screen belonging to the current state.
	 */
	private void advanceState()
	{
		if (menuBar == null && state < 1)
		{
			showMainMenu();
		} else
		{
			switch (state)
			{
				case 1:
				case 2:
					// Finished Wok
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						menuBar = null;
						scores[currentPlayer] = race.getScore();
						int standingSeconds = (160000 - scores[currentPlayer]) / 100;
						int adjustedSeconds;
						if (scores[currentPlayer] <= 60000)
						{
							adjustedSeconds = 1000 + 10 * (standingSeconds - 1000);
						} else
						{
							adjustedSeconds = 1000 - (1000 * (scores[currentPlayer] - 60000) / 60000);
						}
						scores[currentPlayer] = adjustedSeconds;
						if (cupMode && playerCount == 1)
						{
							for (int j = 1; j < 4; j++)
							{
								int score = WokWM.randomInt(64000, 84000);
								int standingSecondsEnemy = (160000 - score) / 100;
								if (score <= 60000)
								{
									adjustedSeconds = 1000 + 10 * (standingSecondsEnemy - 1000);
								} else
								{
									adjustedSeconds = 1000 - (1000 * (score - 60000) / 60000);
								}
								scores[j] = adjustedSeconds;
							}
						}
						if (currentPlayer + 1 < playerCount)
						{
							race = null;
							currentPlayer++;
							if (cupMode)
							{
								state = 21248;
							} else
							{
								state = 17048;
							}
						} else
						{
							currentPlayer = 0;
							state = 17920;
						}
					}
					return;
				case 4096: // WokWM cup
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					flushRemovedWidgets();
					cupMode = true;
					if (ScoreStore.getCupRoundsDone() > 0)
					{
						state = 21504;
					} else
					{
						state = 20736;
					}
					return;
				case 4097: // single race: track selection
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_bahnwahl.png", 27, 50);
						addWidget(widget);
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 4, 4, 16640, 12416, -1, 0, 0, 0, -1, null);
						addWidget(menuBar);
						for (int i = 0; i < 4; i++)
						{
							widget = new PositionedSprite("/m_run" + i + ".png", (176 - runLabelWidths[i]) / 2, 77 + i * 18);
							addWidget(widget);
						}
						state = -1;
						return;
					}
				case 4098: // highscore: wok class selection
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_highscore.png", 39, 50);
						addWidget(widget);
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 2, 2, 8704, 12416, -1, 0, 0, 0, -1, null);
						addWidget(menuBar);
						widget = new PositionedSprite("/m_1erwok.png", 55, 77);
						addWidget(widget);
						widget = new PositionedSprite("/m_4erwok.png", 53, 95);
						addWidget(widget);
						state = -1;
						return;
					}
				case 4099: // Options
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 3, 3, 8448, -1, -1, optionMode, 0, 0, -1, null);
						addWidget(menuBar);
						PositionedSprite selector = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(selector);
						selector = new PositionedSprite("/m_optionen.png", 49, 50);
						addWidget(selector);
						selector = new PositionedSprite("/m_zurueck.png", 51, 77);
						addWidget(selector);
						selector = new PositionedSprite("/m_optmenu.png", 51, 95);
						addWidget(selector);
						if (SettingsStore.getVolume() > 0 && SettingsStore.isSoundEnabled())
						{
							selector = new PositionedSprite("/m_soundon.png", 109, 97);
							addWidget(selector);
						}
						int sliderX = 60 + SettingsStore.getVolume() * 49 / 100;
						selector = new PositionedSprite("/m_slider.png", sliderX, 114);
						addWidget(selector);
						state = -1;
						return;
					}
				case 4100: // Regeln
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					{
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_anleitung.png", 44, 50);
						addWidget(widget);
						widget = new TextBox(WokWM.helpText, 5, 77, 166, 106, Graphics.LEFT, 0, 12416, 3, Font.SIZE_MEDIUM, true);
						addWidget(widget);
						widget = new PositionedSprite("/mbar.png", 5, 189);
						addWidget(widget);
						widget = new PositionedSprite("/m_zurueck.png", 51, 191);
						addWidget(widget);
					}
					state = -1;
					return;
				case 4101: // Info
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					{
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_info.png", 69, 50);
						addWidget(widget);
						String infoText;
						final String versionLine = new StringBuffer(WokWM.versionPrefix).append(" ").
										append(midlet.getAppProperty("MIDlet-Version")).
										toString();
						infoText = new StringBuffer(WokWM.titleText).append(
										new StringBuffer("\n").append(versionLine).toString()).append(
										"\n\n").append(WokWM.copyrightText).toString();
						widget = new TextBox(infoText, 5, 77, 166, 106, Graphics.LEFT, 0, 12416, 3, Font.SIZE_MEDIUM, true);
						addWidget(widget);
						widget = new PositionedSprite("/mbar.png", 5, 189);
						addWidget(widget);
						widget = new PositionedSprite("/m_zurueck.png", 51, 191);
						addWidget(widget);
					}
					state = -1;
					return;
				case 4102: // Ende
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					midlet.quit();
					return;
				case 8446: // less Volume
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						menuBar = null;
						optionMode = 2;
						int volume = SettingsStore.getVolume();
						volume -= 10;
						if (volume <= 0)
						{
							SettingsStore.setSoundEnabled(false);
						}
						SettingsStore.setVolume(volume);
						soundPlayer.setVolume(SettingsStore.getVolume());
						state = 4099;
						return;
					}
				case 8447:
				case 8449: // toggle sound
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					menuBar = null;
					optionMode = 1;
					SettingsStore.setSoundEnabled(!SettingsStore.isSoundEnabled());
					state = 4099;
					return;
				case 8448: // back to main menu
					optionMode = 0;
					break;
				case 8450: // more Volume
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						menuBar = null;
						optionMode = 2;
						int vol = SettingsStore.getVolume();
						if (vol <= 0)
						{
							SettingsStore.setSoundEnabled(true);
						}
						SettingsStore.setVolume(vol + 10);
						soundPlayer.setVolume(SettingsStore.getVolume());
						state = 4099;
						return;
					}
				case 8704:
				case 8705:
					wokClass = state - 8704;
				case 24578: // highscore: track selection
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						Component bestenliste = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(bestenliste);
						bestenliste = new PositionedSprite("/m_highscore.png", 39, 43);
						addWidget(bestenliste);
						String wokName = (wokClass == 0) ? "1" : "4";
						bestenliste = new PositionedSprite("/m_" + wokName + "erwok.png", (wokClass == 0) ? 55
										: 53, 55);
						addWidget(bestenliste);
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 5, 5, 8720, 4098, -1, 0, 0, 0, -1, null);
						addWidget(menuBar);
						bestenliste = new PositionedSprite("/m_wokwm.png", 59, 77);
						addWidget(bestenliste);
						int y = 0;
						for (int i = 1; i < 5; i++)
						{
							y = 77 + i * 18;
							bestenliste = new PositionedSprite("/m_run" + (i - 1) + ".png", (176 - runLabelWidths[i - 1]) / 2, y);
							addWidget(bestenliste);
						}
						state = -1;
						return;
					}
				case 8720:
				case 8721:
				case 8722:
				case 8723:
				case 8724:
				case 9216: //HIGHSCORE
				case 18178:
				{
					boolean submitting = false;
					if (state == 9216 || state == 18178)
					{
						submitting = true;
					} else
					{
						roundIndex = state - 8720;
					}
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					Component widget = new PositionedSprite("/m_header.png", 19, 38);
					addWidget(widget);
					widget = new PositionedSprite("/m_" + ((wokClass == 0) ? 1 : 4) + "erwok.png", (wokClass == 0) ? 55
									: 53, 43);
					addWidget(widget);
					if (roundIndex == 0)
					{
						widget = new PositionedSprite("/m_wokwm.png", 59, 55);
						addWidget(widget);
					} else
					{
						widget = new PositionedSprite("/m_run" + (roundIndex - 1) + ".png",
										(176 - runLabelWidths[roundIndex - 1]) / 2, 55);
						addWidget(widget);
					}
					int extraLines = 0;
					if (state == 18178)
					{
						if (pendingRank > 0)
						{
							extraLines = 2;
						}
					}
					String[][] scoreData = new String[3][5 + extraLines];
					int[] columnAlignments = new int[]{Graphics.RIGHT, Graphics.LEFT, Graphics.RIGHT};
					int modeIndex = roundIndex + wokClass * 5;
					for (int i = 0; i < 5; i++)
					{
						scoreData[0][i] = String.valueOf(i + 1) + ".";
						scoreData[1][i] = ScoreStore.getName(i, modeIndex);
						scoreData[2][i] = String.valueOf(ScoreStore.getScore(i, modeIndex));
					}
					if (state == 18178)
					{
						if (pendingRank > 0)
						{
							scoreData[0][5] = "";
							scoreData[1][5] = WokWM.highscorePlaceText;
							scoreData[2][5] = "";
							scoreData[0][6] = String.valueOf(pendingRank) + ".";
							scoreData[1][6] = WokWM.playerName;
							if (cupMode)
							{
								scoreData[2][6] = String.valueOf(cupTotals[0]);
							} else
							{
								scoreData[2][6] = String.valueOf(scores[0]);
							}
						}
					}
					Component[][] yesNoData;
					if (!submitting)
					{
						yesNoData = new Component[1][2];
						yesNoData[0][1] = new TextBox(WokWM.updateHighscorePrompt, 5, 151, 166, 35, Graphics.HCENTER, 0, 0, 3, Font.SIZE_MEDIUM, false);
					} else
					{
						yesNoData = new Component[1][1];
					}
					TextBox scoreTable = new TextBox(scoreData, 5, 71, 166, (extraLines != 0) ? 101 : 77, columnOffsets, columnAlignments, 0, 0, 3, Font.SIZE_SMALL, true);
					yesNoData[0][0] = scoreTable;
					menuBar = new SelectorItem("/mbar.png", 5, 189, 0, 1, 1, submitting ? 12416 : 0, 12416, (submitting) ? 12416
									: 8960, 0, 0, 0, -1, yesNoData);
					addWidget(menuBar);
					canvas.consumePressedKeys();
					if (!submitting)
					{
						TextBox box = new TextBox("JA", 167, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
						addWidget(box);
						box = new TextBox("NEIN", 9, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
						addWidget(box);
					} else
					{
						widget = new PositionedSprite("/m_weiter.png", 59, 191);
						addWidget(widget);
					}
					canvas.repaint();
					canvas.serviceRepaints();
					state = -1;
					return;
				}
				case 18177: // submit own score
					scoreSubmitted = true;
				case 8960: // fetch online highscore
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						TextBox updateIndicator = new TextBox(WokWM.highscoreUpdatingText, 5, 77, 166, 106, Graphics.HCENTER, 0, 0, 3, Font.SIZE_MEDIUM, true);
						addWidget(updateIndicator);
						canvas.repaint();
						canvas.serviceRepaints();
						String playerName = "getscore";
						int playerScore = -1;
						if (scoreSubmitted)
						{
							playerName = WokWM.playerName;
							playerScore = scores[0];
							if (!cupMode)
							{
								roundIndex++;
							} else
							{
								playerScore = cupTotals[0];
								roundIndex = 0;
							}
						}
						int serverCode = submitScore(playerName, playerScore, roundIndex + 1 + wokClass * 5);
						scoreSubmitted = false;
						removeWidget(updateIndicator);
						flushRemovedWidgets();
						if (serverCode < 0)
						{
							TextBox errorMessage = new TextBox(WokWM.connectionErrorText, 5, 77, 166, 106, Graphics.LEFT, 0, 12416, 3, Font.SIZE_MEDIUM, true);
							addWidget(errorMessage);
							canvas.repaint();
							canvas.serviceRepaints();
							state = -1;
						} else
						{
							if (serverCode > 0)
							{
								state = 18178;
								pendingRank = serverCode;
							} else
							{
								state = 9216;
							}
						}
						canvas.consumePressedKeys();
						return;
					}
				case 12288: // resume from pause menu
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					removeWidget(menuBar);
					flushRemovedWidgets();
					menuBar = null;
					state = 0;
					return;
				case 12289:
				case 12416:
					break;
				case 16384:
				case 16385:
				case 16386:
				case 16387:
					playerCount = state - 16384 + 1;
				case 24577: // wok class selection
					{
						driverChoices = new int[playerCount];
						wokTypes = new int[playerCount];
						playerOrder = new int[4];
						playerOrder[0] = 0;
						playerOrder[1] = 1;
						playerOrder[2] = 2;
						playerOrder[3] = 3;
						if (cupMode && playerCount == 1)
						{
							scores = new int[4];
							cupTotals = new int[4];
						} else
						{
							scores = new int[playerCount];
							cupTotals = new int[playerCount];
						}

						currentPlayer = 0;
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_woklasse.png", 39, 50);
						addWidget(widget);
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 2, 2, 16896, (cupMode) ? 20736
										: 16640, -1, 0, 0, 0, -1, null);
						addWidget(menuBar);
						widget = new PositionedSprite("/m_1erwok.png", 55, 77);
						addWidget(widget);
						widget = new PositionedSprite("/m_4erwok.png", 53, 95);
						addWidget(widget);
						state = -1;
						return;
					}
				case 16640:
				case 16641:
				case 16642:
				case 16643:
				case 20736: // player count selection
					{
						if (state != 20736)
						{
							roundIndex = state - 16640;
						}
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component multiplayer = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(multiplayer);
						multiplayer = new PositionedSprite("/m_multiplayer.png", 34, 50);
						addWidget(multiplayer);
						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 4, 4, 16384, (cupMode) ? 12416
										: 4097, -1, 0, 0, 0, -1, null);
						addWidget(menuBar);
						for (int i = 0; i < 4; i++)
						{
							multiplayer = new PositionedSprite("/m_" + (i + 1) + ".png", 45, 77 + i * 18);
							addWidget(multiplayer);
							multiplayer = new PositionedSprite("/m_spieler.png", 62, 77 + i * 18);
							addWidget(multiplayer);
						}
						state = -1;
						return;
					}
				case 16896:
				case 16897:
					wokClass = state - 16896;
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					flushRemovedWidgets();
					state = 17048;
					return;
				case 17048:
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						if (background == null)
						{
							background = new PositionedSprite("/bgmenu.png", 0, 0);
						}
						race = null;
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_spieler.png", 48, 50);
						addWidget(widget);
						widget = new PositionedSprite("/m_" + (currentPlayer + 1) + ".png", 119, 50);
						addWidget(widget);
						Component[][] panelData = new Component[1][1];
						panelData[0][0] = new TextBox(WokWM.instructionText, 5, 77, 166, 67, Graphics.LEFT, 0, 0, 3, Font.SIZE_MEDIUM, false);
						menuBar = new SelectorItem("/mbar.png", 5, 189, 18, 1, 1, 17049, 12416, 17049, 0, 0, 0, -1, panelData);
						addWidget(menuBar);
						widget = new PositionedSprite("/m_weiter.png", 59, 191);
						addWidget(widget);
						state = -1;
						return;
					}
				case 17049: //fahrerwaehl
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_fahrerwahl.png", 38, 50);
						addWidget(widget);
						Component[][] panelData = new Component[playerOrder.length][2];
						for (int i = 0; i < playerOrder.length; i++) // driver names loop
						{
							if (playerOrder[i] == 0)
							{
								panelData[i][0] = new PositionedSprite("/p_raab.png", 64, 93);
								panelData[i][1] = new PositionedSprite("/n_raab.png", 35, 177);
							} else if (playerOrder[i] == 1)
							{

								panelData[i][0] = new PositionedSprite("/p_elton.png", 62, 93);
								panelData[i][1] = new PositionedSprite("/n_elton.png", 61, 177);
							} else if (playerOrder[i] == 2)
							{

								panelData[i][0] = new PositionedSprite("/p_pocher.png", 62, 93);
								panelData[i][1] = new PositionedSprite("/n_pocher.png", 26, 177);
							} else if (playerOrder[i] == 3)
							{

								panelData[i][0] = new PositionedSprite("/p_blasehase.png", 61, 93);
								panelData[i][1] = new PositionedSprite("/n_blasehase.png", 41, 177);
							}

						}
						menuBar = new SelectorItem("/arrow_l.png", "/arrow_r.png", 19, 151, 176, playerOrder.length, playerOrder.length, 17152, 17048, -1, 0, true, panelData);
						addWidget(menuBar);
						state = -1;
						return;
					}
				case 17152:
				case 17153:
				case 17154:
				case 17155:
				case 24576:
					// driver chosen, show wok selection
					{
						driverChoices[currentPlayer] = state - 17152;
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_wokauswahl.png", 35, 50);
						addWidget(widget);
						for (int i = 0; i < 3; i++)
						{
							widget = new PositionedSprite("/mbar.png", 5, 150 + i * 18);
							addWidget(widget);
						}
						Component[][] panelData = new Component[4][8];
						panelData[0][0] = new PositionedSprite("/n_gusseisen.png", 44, 94);
						panelData[1][0] = new PositionedSprite("/n_edelstahl.png", 41, 94);
						panelData[2][0] = new PositionedSprite("/n_eisenblech.png", 39, 94);
						panelData[3][0] = new PositionedSprite("/n_titan.png", 64, 94);
						panelData[0][1] = new PositionedSprite("/w_gusseisen.png", 64, 106);
						panelData[1][1] = new PositionedSprite("/w_edelstahl.png", 64, 106);
						panelData[2][1] = new PositionedSprite("/w_eisenblech.png", 64, 106);
						if (ScoreStore.isTitanWokUnlocked())
						{
							panelData[3][1] = new PositionedSprite("/w_titan.png", 64, 106);
						} else
						{
							panelData[3][1] = new PositionedSprite("/w_btitan.png", 64, 106);
						}
						for (int i = 0; i < 4; i++)
						{

							panelData[i][2] = new TextBox(WokWM.accelerationLabel, 11, 162, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							panelData[i][3] = new TextBox(WokWM.speedLabel, 11, 180, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							panelData[i][4] = new TextBox(WokWM.turnBehaviourLabel, 11, 198, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							panelData[i][5] = new TextBox((i == 3) ? WokWM.unknownLevelLabel
											: WokWM.levelLabels[wokRatings[i][0]], 135, 162, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							panelData[i][6] = new TextBox((i == 3) ? WokWM.unknownLevelLabel
											: WokWM.levelLabels[wokRatings[i][1]], 135, 180, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							panelData[i][7] = new TextBox((i == 3) ? WokWM.unknownLevelLabel
											: WokWM.levelLabels[wokRatings[i][2]], 135, 198, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
						}
						menuBar = new SelectorItem("/arrow_l.png", "/arrow_r.png", 19, 151, 93, 4, ScoreStore.isTitanWokUnlocked() ? 4 : 3, 17408, 17049, -1, 0, true, panelData);
						addWidget(menuBar);
						state = -1;
						return;
					}
				case 17408:
				case 17409:
				case 17410:
				case 17411:
					// wok chosen
					{
						wokTypes[currentPlayer] = state - 17408;
						int rewriteSelected = playerOrder[driverChoices[currentPlayer]];
						if (playerOrder.length > 1)
						{
							int[] help = new int[playerOrder.length - 1];
							int index = 0;
							for (int i = 0; i < playerOrder.length; i++)
							{
								if (playerOrder[i] != rewriteSelected)
								{
									help[index++] = playerOrder[i];
								}
							}
							playerOrder = help;
						}
						driverChoices[currentPlayer] = rewriteSelected;
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						if (cupMode)
						{
							if (currentPlayer < playerCount - 1)
							{
								currentPlayer++;
								state = 17048;
							} else
							{
								currentPlayer = 0;
								state = 17664;
							}
						} else
						{
							state = 17664;
						}
						return;
					}
				case 17664:
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();

						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_spieler.png", 48, 50);
						addWidget(widget);
						widget = new PositionedSprite("/m_" + (currentPlayer + 1) + ".png", 119, 50);
						addWidget(widget);
						widget = new PositionedSprite("/m_loading.png", 49, 165);
						addWidget(widget);
						canvas.repaint();
						canvas.serviceRepaints();
						clearWidgets();
						flushRemovedWidgets();
						background = null;
						race = new TrackScene();
						race.loadLevel(roundIndex);
						addWidget(race);
						PilotActor pilot = new PilotActor(race, wokTypes[currentPlayer], 120000, wokClass, driverChoices[currentPlayer]);
						addWidget(pilot);
						Dashboard hud = new Dashboard(race);
						addWidget(hud);
						Countdown countDown = new Countdown(race);
						addWidget(countDown);
						race.start();
						substate = 1;
						state = 0;
						return;
					}
				case 17920: // race results
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						soundPlayer.stop();
						menuBar = null;
						race = null;
						clearWidgets();
						if (background == null)
						{
							background = new PositionedSprite("/bgmenu.png", 0, 0);
						}
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_run" + roundIndex + ".png", (176 - runLabelWidths[roundIndex]) / 2, 50);
						addWidget(widget);
						int k1;
						if (cupMode && playerCount == 1)
						{
							k1 = 4;
						} else
						{
							k1 = playerCount;
						}
						for (int i = 0; i < k1; i++)
						{
							widget = new PositionedSprite("/mbar.png", 5, 75 + i * 18);
							addWidget(widget);
						}
						int[] copy = new int[k1];
						int[] positions = new int[k1];
						// insertion sort, highest score first
						for (int i = 0; i < k1; i++)
						{
							for (int j = 0; j < k1; j++)
							{
								if (scores[i] > copy[j])
								{
									System.arraycopy(copy, j, copy, j + 1, k1 - j - 1);
									System.arraycopy(positions, j, positions, j + 1, k1 - j - 1);
									positions[j] = i + 1;
									copy[j] = scores[i];
									break;
								}
							}
						}
						for (int i = 0; i < k1; i++)
						{
							int textColor;
							String appendix = ". Spieler " + positions[i];
							if (playerCount == 1 && positions[i] != 1)
							{
								appendix = ". Computer " + positions[i];
								textColor = 0;
							} else if (playerCount == 1 && positions[i] == 1)
							{
								textColor = teamColors[driverChoices[positions[i] - 1]];
							} else
							{
								textColor = teamColors[driverChoices[positions[i] - 1]];
							}
							TextBox box = new TextBox(new StringBuffer().append(i + 1).append(appendix).toString(), 11, 87 + i * 18, textColor, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							addWidget(box);
							box = new TextBox(String.valueOf(copy[i]), 166, 87 + i * 18, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
							addWidget(box);
						}
						int nextState;
						Component[][] panelData = null;
						if (cupMode)
						{
							nextState = 20992;
						} else if (playerCount == 1)
						{
							nextState = 18176;
							panelData = new Component[1][1];
							panelData[0][0] = new TextBox(WokWM.uploadPrompt, 5, 151, 166, 35, Graphics.HCENTER, 0, 0, 3, Font.SIZE_MEDIUM, false);
						} else
						{
							nextState = 12416;
						}
						menuBar = new SelectorItem("/mbar.png", 5, 189, 18, 1, 1, nextState, (nextState == 18176) ? 12416 : -1, -1, 0, 0, 0, -1, panelData);
						addWidget(menuBar);
						if (nextState != 18176)
						{
							widget = new PositionedSprite("/m_weiter.png", 59, 191);
							addWidget(widget);
						} else
						{
							TextBox box = new TextBox("JA", 167, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
							addWidget(box);
							box = new TextBox("NEIN", 9, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							addWidget(box);
						}
						state = -1;
						return;
					}
				case 18176: // name input
				{
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					// Switch to Input Form
					NameInputForm screen = new NameInputForm(canvas, 0, 0, 0, this, midlet, 0x4800);
					state = 0;
					midlet.showScreen(screen);
					return;
				}
				case 18432: // ask whether to upload the score
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						Component[][] panelData = new Component[1][3];
						panelData[0][0] = new TextBox(WokWM.uploadConfirmText,
										5, 77, 166, 106, Graphics.LEFT, 0, 0, 3, Font.SIZE_MEDIUM, true);
						panelData[0][1] = new TextBox("JA", 167, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
						panelData[0][2] = new TextBox("NEIN", 9, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
						menuBar = new SelectorItem("/mbar.png", 5, 189, 0, 1, 1, 0, 18433, 18177, 0, 0, 0, -1, panelData);
						addWidget(menuBar);
						state = -1;
						return;
					}
				case 18433: // store the score locally
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						int ownScore = cupMode ? cupTotals[0] : scores[0];
						int modeIndex = cupMode ? wokClass * 5 : roundIndex + 1 + wokClass * 5;
						if (!cupMode)
						{
							roundIndex++;
						} else
						{
							roundIndex = 0;
						}
						if (ownScore > ScoreStore.getScore(4, modeIndex))
						{
							for (int rank = 0; rank < 5; rank++)
							{
								if (ownScore > ScoreStore.getScore(rank, modeIndex))
								{
									ScoreStore.saveEntry(rank, ownScore, WokWM.playerName, true, true, modeIndex);
									break;
								}
							}
						}
						state = 9216;
						return;
					}
				case 20480: // CONTINUE
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					flushRemovedWidgets();
					currentPlayer = 0;
					playerCount = 1;
					roundIndex = ScoreStore.getCupRoundsDone() - 1;
					wokClass = ScoreStore.getCupWokClass();
					driverChoices = new int[playerCount];
					driverChoices[0] = ScoreStore.getCupDriver();
					wokTypes = new int[playerCount];
					wokTypes[0] = ScoreStore.getCupWok();
					cupTotals = ScoreStore.getCupTotals();
					scores = new int[4];
					state = 20993;
					return;
				case 20481: // restart cup
					if (menuBar != null)
					{
						menuBar.clearChildren();
					}
					clearWidgets();
					menuBar = null;
					flushRemovedWidgets();
					state = 20736;
					return;
				case 20992:
				case 20993: // cup standings
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						if (roundIndex < 3)
						{
							widget = new PositionedSprite("/m_zwischenstand.png", 24, 50);
							addWidget(widget);
						} else
						{
							widget = new PositionedSprite("/m_endstand.png", 46, 50);
							addWidget(widget);
						}
						int k1;
						if (playerCount == 1)
						{
							k1 = 4;
						} else
						{
							k1 = playerCount;
						}
						for (int i = 0; i < k1; i++)
						{
							cupTotals[i] += scores[i];
							widget = new PositionedSprite("/mbar.png", 5, 75 + i * 18);
							addWidget(widget);
						}
						// remember the running cup so it can be continued later
						if (roundIndex < 3 && playerCount == 1)
						{
							ScoreStore.setCupRoundsDone(roundIndex + 1);
							ScoreStore.setCupWokClass(wokClass);
							ScoreStore.setCupDriver(driverChoices[0]);
							ScoreStore.setCupWok(wokTypes[0]);
							ScoreStore.setCupTotals(cupTotals);
						} else
						{
							ScoreStore.setCupRoundsDone(0);
						}
						int[] copy = new int[k1];
						int[] positions = new int[k1];
						// insertion sort, highest total first
						for (int i = 0; i < k1; i++)
						{
							for (int j = 0; j < k1; j++)
							{
								if (cupTotals[i] > copy[j])
								{
									System.arraycopy(copy, j, copy, j + 1, k1 - j - 1);
									System.arraycopy(positions, j, positions, j + 1, k1 - j - 1);
									positions[j] = i + 1;
									copy[j] = cupTotals[i];
									break;
								}
							}
						}
						for (int i = 0; i < k1; i++)
						{
							int textColor;
							String appendix = ". Spieler " + positions[i];
							if (playerCount == 1 && positions[i] != 1)
							{
								appendix = ". Computer " + positions[i];
								textColor = 0;
							} else if (playerCount == 1 && positions[i] == 1)
							{
								textColor = teamColors[driverChoices[positions[i] - 1]];
							} else
							{
								textColor = teamColors[driverChoices[positions[i] - 1]];
							}
							TextBox box = new TextBox(new StringBuffer().append(i + 1).append(appendix).toString(), 11, 87 + i * 18, textColor, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							addWidget(box);
							box = new TextBox(String.valueOf(copy[i]), 166, 87 + i * 18, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
							addWidget(box);
						}
						int nextState;
						Component[][] panelData = null;
						if (playerCount == 1 && roundIndex == 3 && positions[0] == 1)
						{
							nextState = 18176;
							panelData = new Component[1][1];
							panelData[0][0] = new TextBox(WokWM.uploadPrompt, 5, 151, 166, 35, Graphics.HCENTER, 0, 0, 3, Font.SIZE_MEDIUM, false);
							ScoreStore.setTitanWokUnlocked(true);
						} else if (roundIndex == 3)
						{
							nextState = 12416;
						} else
						{
							nextState = 17664;
						}
						menuBar = new SelectorItem("/mbar.png", 5, 189, 18, 1, 1, nextState, (nextState == 18176) ? 12416 : -1, -1, 0, 0, 0, -1, panelData);
						addWidget(menuBar);
						currentPlayer = 0;
						if (roundIndex < 3)
						{
							roundIndex++;
						}
						if (nextState != 18176)
						{
							widget = new PositionedSprite("/m_weiter.png", 59, 191);
							addWidget(widget);
						} else
						{
							TextBox box = new TextBox("JA", 167, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.RIGHT);
							addWidget(box);
							box = new TextBox("NEIN", 9, 201, 0, Font.SIZE_MEDIUM, Graphics.BASELINE | Graphics.LEFT);
							addWidget(box);
						}
						state = -1;
						return;
					}
				case 21248: // next player in cup mode
					{
						if (menuBar != null)
						{
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						if (background == null)
						{
							background = new PositionedSprite("/bgmenu.png", 0, 0);
						}
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						race = null;
						widget = new PositionedSprite("/m_spieler.png", 48, 50);
						addWidget(widget);
						widget = new PositionedSprite("/m_" + (currentPlayer + 1) + ".png", 119, 50);
						addWidget(widget);
						Component[][] panelData = new Component[1][1];
						panelData[0][0] = new TextBox(WokWM.nextPlayerText, 5, 77, 166, 67, Graphics.LEFT, 0, 0, 3, Font.SIZE_MEDIUM, false);
						menuBar = new SelectorItem("/mbar.png", 5, 189, 18, 1, 1, 17664, 17664, 17664, 0, 0, 0, -1, panelData);
						addWidget(menuBar);
						widget = new PositionedSprite("/m_weiter.png", 59, 191);
						addWidget(widget);
						state = -1;
						return;
					}
				case 21504: //CUPMODE RACE BREAK OFF
					{
						if (menuBar != null)
						{	//IMAGE CONTINUE RACE?: FORTSETZEN NEUSTARTEN
							menuBar.clearChildren();
						}
						clearWidgets();
						menuBar = null;
						flushRemovedWidgets();
						Component[][] panelData;
						Component widget = new PositionedSprite("/m_header.png", 19, 38);
						addWidget(widget);
						widget = new PositionedSprite("/m_wokwm.png", 59, 50);
						addWidget(widget);

						panelData = new Component[1][1];
						panelData[0][0] = new TextBox(WokWM.resumePrompt, 5, 122, 166, 67, Graphics.LEFT, 0, 0, 3, Font.SIZE_MEDIUM, false);

						menuBar = new SelectorItem("/mbar.png", 5, 75, 18, 2, 2, 20480, 12416, -1, 0, 0, 0, -1, panelData);
						addWidget(menuBar);

						widget = new PositionedSprite("/m_fortsetzen.png", 36, 77);
						addWidget(widget);		//image
						widget = new PositionedSprite("/m_neustarten.png", 34, 95);
						addWidget(widget);		//image
						state = -1;
						return;
					}
				default:
					return;
			}
			// back to the main menu
			if (menuBar != null)
			{
				menuBar.clearChildren();
			}
			clearWidgets();
			menuBar = null;
			flushRemovedWidgets();
			clearWidgets();
			state = -1;
			showMainMenu();
		}
	}

	public void start()
	{
		resume();
		canvas.consumePressedKeys();
		thread = new Thread(this);
		thread.start();
	}

	public void stop()
	{
		thread = null;
		soundPlayer.stop();
		clearWidgets();
	}

	public synchronized void paint(Graphics g)
	{
		g.setClip(0,0,176,208);
		if (state == -3)
		{
			Image img = loadingImage;
			if (img != null)
			{
				g.setColor(0);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				g.drawImage(img, 54, 159, Graphics.TOP |
								Graphics.LEFT);
				g.setColor(0xee0000);
				g.fillRect(57, 173, 62 * loadPercent / 100, 3);
			}
		} else
		{
			if (background != null)
			{
				background.paint(g);
			}
			int i = 0;
			for (i = 0; i < widgetCount; i++)
			{
				widgets[i].paint(g);
			}
		}
		if (debugFlag)
		{
		}
	}

	public void setLoadPercent(int loadPercent)
	{
		this.loadPercent = loadPercent;
		if (canvas.isShown())
		{
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public void keyPressed(int keyCode, int action)
	{
		if (paused)
		{
			if (canvas.isShown())
			{
				resume();
			}
		}
		if (state != 0)
		{
			if (idleTime > 500)
			{
				idleTime = 1000000;
			}
		}
	}

	public void showMainMenu()
	{
		if (state == -2 || state == -1)
		{
			race = null;
			clearWidgets();
			cupMode = false;
			playerCount = 0;
			wokClass = 0;
			currentPlayer = 0;
			roundIndex = 0;
			driverChoices = null;
			wokTypes = null;
			scores = null;
			cupTotals = null;
			scoreSubmitted = false;
			pendingRank = -1;
			if (background == null)
			{
				background = new PositionedSprite("/bgmenu.png", 0, 0);
			}
			menuBar = new SelectorItem("/mbar.png", 5, 64, 18, 7, 7, 4096, 12416, -1, 0, 0, 0, -1, null);
			addWidget(menuBar);
			PositionedSprite selector = new PositionedSprite("/m_wokwm.png", 59, 66);
			addWidget(selector);
			selector = new PositionedSprite("/m_einzelrennen.png", 29, 84);
			addWidget(selector);
			selector = new PositionedSprite("/m_highscore.png", 39, 102);
			addWidget(selector);
			selector = new PositionedSprite("/m_optionen.png", 49, 120);
			addWidget(selector);
			selector = new PositionedSprite("/m_anleitung.png", 44, 138);
			addWidget(selector);
			selector = new PositionedSprite("/m_info.png", 69, 156);
			addWidget(selector);
			selector = new PositionedSprite("/m_beenden.png", 51, 174);
			addWidget(selector);
			canvas.consumePressedKeys();
			state = -1;
		} else if (menuBar == null)
		{
			// pause menu during a race
			Component[][] dataArray = new Component[2][2];
			dataArray[1][0] = new PositionedSprite("/m_weiter.png", 59, 66);
			dataArray[1][1] = new PositionedSprite("/m_hauptmenue.png", 36, 84);
			menuBar = new SelectorItem("/mbar.png", 5, 64, 18, 2, 2, 12288, -1, -1, 0, true, dataArray);
			addWidget(menuBar);
			soundPlayer.stop();
			state = 0;
		}
		canvas.consumePressedKeys();
	}

	public void pause()
	{
		paused = true;
		if (soundPlayer != null)
		{
			soundPlayer.stop();
		}
	}

	public void resume()
	{
		if (soundPlayer != null)
		{
			soundPlayer.release();
		}

		paused = false;
	}

	public static void addWidget(Component p)
	{
		if (widgetCount < 64)
		{
			widgets[widgetCount] = p;
			widgetCount++;
		}
	}

	public static void removeWidget(Component p)
	{
		removedWidgets[removedCount++] = p;
	}

	private synchronized void flushRemovedWidgets()
	{
		for (int j = 0; j < removedCount; j++)
		{
			int i;
			for (i = 0; i < widgetCount; i++)
			{
				if (widgets[i] == removedWidgets[j])
				{
					break;
				}
			}
			if (i < widgetCount)
			{
				for (int aux = i; aux < widgetCount - 1; aux++)
				{
					widgets[aux] = widgets[aux + 1];
				}
				widgets[--widgetCount] = null;
			}
			removedWidgets[j] = null;
		}
		removedCount = 0;
	}

	public synchronized void clearWidgets()
	{
		widgetCount = 0;
		removedCount = 0;
		menuBar = null;
		for (int i = 0; i < 64; i++)
		{
			removedWidgets[i] = null;
			widgets[i] = null;
		}
	}

	public static SoundPlayer getSoundPlayer()
	{
		return soundPlayer;
	}

	public void setState(int newState)
	{
		state = newState;
		advanceState();
	}

	private int submitScore(String playerName, int score, int modeIndex)
	{
		int checksum = (playerName + String.valueOf(score) + String.valueOf(modeIndex)).hashCode();
		String requestUrl = WokWM.serverUrl + "?" + playerName + "&" + score + "&" + modeIndex + "&" + checksum;
		String body;
		try
		{
			body = midlet.fetchText(requestUrl);
		} catch (IOException e)
		{
			return -1;
		}
		try
		{
			if (body.equals("") || body.equals("\n"))
			{
				return -2;
			}
			body = body.trim();
			if (body.endsWith("\n") || body.charAt(body.length() - 1) == '\u0000')
			{
				body = body.substring(0, body.length() - 1);
			}
			String[] rows = new String[11];
			String remaining = body;
			for (int k = 0; k < 11; k++)
			{
				if (remaining.indexOf("&") == -1)
				{
					rows[k] = remaining;
				} else
				{
					rows[k] = remaining.substring(0, remaining.indexOf("&"));
					remaining = remaining.substring(remaining.indexOf("&") + 1);
				}
			}
			int storedModeIndex = modeIndex - 1;
			for (int k = 0; k < 5; k++)
			{
				ScoreStore.saveEntry(k, Integer.parseInt(rows[k * 2 + 2]), rows[k * 2 + 1], true, true,
								storedModeIndex);
			}
			int highestRank = Integer.parseInt(rows[0]);
			return (score > 1) ? highestRank : 0;
		} catch (Exception exception)
		{
			return -3;
		}
	}

}
