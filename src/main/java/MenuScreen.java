/*
 * Runs the main menu over a rotating 3D scene, in two phases. In phase 0 a bottom bar picks one of
 * five screens, 0 to 4, with a sliding-arrow animation. In phase 1 it shows that screen: the play
 * flow (briefing, continue or new game, map and stage panels), settings, help topics, a six-line
 * text page, or an exit prompt. processInput reads pointer presses from Config and key codes from
 * Input and changes the static and instance state. renderFrame draws the 3D world behind the menu,
 * and paint draws the 2D overlay, advances the slide animation and carries out a pending exit.
 * Each press handler sets Config.pressX and pressY to -1 once it uses a tap. That keeps later zone
 * tests in the same pass from using the same tap again.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fills in the canvas hooks for input, 3D rendering, 2D painting and asset release. Its state is
 * shared with the game object, Config, Input and GameScreen2 through static fields.
 */
public final class MenuScreen extends BaseCanvas {
	
	/**
	 * Bottom-bar frame image, drawn once mirrored and once plain so that the frame sits symmetric
	 * about the screen centre.
	 */
	private Image panelImage = null;
	/**
	 * Carousel arrow image. paint draws it on both sides, slideOffset pixels away from the centre.
	 */
	private Image arrowImage = null;
	/**
	 * Tile repeated outward on both sides of the bottom-bar frame in phase 0.
	 */
	private Image tileImage = null;
	/**
	 * Carousel entry, 0 to 4. paint wraps it past either end when a slide finishes. Being static,
	 * it keeps its value from one MenuScreen instance to the next.
	 */
	public static int screenMode = 0;
	/**
	 * 0 while the bottom carousel is shown, 1 inside the chosen screen. Static, so a new
	 * MenuScreen starts in whatever phase the last one left.
	 */
	public static int phase = 0;
	/**
	 * Pixel offset of both carousel arrows from the centre. It rises by 20 per frame while below
	 * 65, so it settles at 80, and falls by 20 to 0 during a slide.
	 */
	private int slideOffset = 0;
	/**
	 * 0 is idle. 1 slides to the previous screenMode and 2 to the next; paint resets it to 0 once
	 * the offset reaches 0.
	 */
	private int slideDirection = 0;
	/**
	 * Set when the play screen is entered and cleared when backing out to phase 0. While set, the
	 * entry block that locks the game menu and syncs the map does not run again.
	 */
	private boolean actionLocked = false;
	/**
	 * Set by activateSelection to end the menu. paint then releases assets at the end of the
	 * frame, and world update and render are skipped.
	 */
	private boolean exitPending = false;
	/**
	 * Number of wrapped text lines in the current info panel. paint turns it into a panel height
	 * of lines*29+30 px, plus one or two lines on some steps.
	 */
	private int panelLines;
	/**
	 * Set on entering menuStep 5. Key 32 clears it when backing out of that step.
	 */
	public static boolean pendingSwitch = false;
	/**
	 * Holds the return value of text.drawScrolled from the last help frame. While it is true, the
	 * forward arrow neither steps the text nor draws its pressed overlay.
	 */
	private boolean sliderLocked = false;
	/**
	 * Highlighted row, 0 or 1, in the two-row lists: continue or new game, stage-select choices,
	 * and sound or vibration in settings.
	 */
	private int selectedIndex = 0;
	/**
	 * soundOption and vibrationOption use 1 for on and 2 for off. vibrationOption starts from
	 * MainMIDlet.vibrationOn.
	 */
	private int soundOption = 0;
	private int vibrationOption = 0;
	/**
	 * Scroll position of the open help topic, moved in steps of 5. The page shown is 1 +
	 * sliderValue/5. Screen 3 keys move it by 1 between 0 and 1.
	 */
	private int sliderValue = 0;
	/**
	 * Play-flow step outside stage select: 0 briefing, 1 continue or new game, 2 map, 3 info
	 * panel, 4 briefing, 5 map with stage panel. Static, so it carries over between instances.
	 */
	public static int menuStep = 0;
	/**
	 * Stage-select counterpart of menuStep: 0 two-row choice, 1 map with stage arrows, 2 info
	 * panel, 3 stage panel.
	 */
	private int subState = 0;
	/**
	 * Line count that text.countLines returns for the open help topic. The total page count is
	 * drawn as sliderMax/5 + 1.
	 */
	private int sliderMax = 0;
	/**
	 * Help topic in the list, 0 to 2, wrapping at both ends. Topic 1 is drawn as images, and the
	 * others as scrolled text 47 + helpPage.
	 */
	private int helpPage = 0;
	/**
	 * True while a help topic is open instead of the topic list. The back action closes the topic
	 * first, and a second back leaves phase 1.
	 */
	public static boolean itemChosen = false;
	/**
	 * Drag accumulator for the two-row lists. It gains 10 per frame of a matching drag, and the
	 * selection moves once it passes 50, that is on the sixth frame (60), then resets to 0.
	 */
	private int scrollCount = 0;

	/**
	 * Loads the three menu images, sets up the camera, copies sound and vibration state into the
	 * options, restarts music where needed, makes sure a world is loaded, and creates a fresh
	 * GameScene.
	 */
	public MenuScreen() {
	      background3D.setColor(0x6EB4FF);

	      // A failed image load is only printed, so the fields stay null and construction goes on.
	      try {
	         panelImage = Image.createImage("/menu1.png");
	         arrowImage = Image.createImage("/menu2.png");
	         tileImage = Image.createImage("/menu3.png");
			} catch (Exception ex) {
				System.out.println("Error: " + ex);
			}
	      
	      // setPerspective takes field of view 60 degrees, aspect 1, and near and far clip planes
	      // of 1 and 100000.
	      camera.reset();
	      camera.setPerspective(60.0F, 1.0F, 100000.0F);
	      
	      // soundOption mirrors Config.soundOn, 1 for on and 2 for off. game.soundState is only
	      // raised to 1 here, never lowered.
	      if(Config.soundOn) {
	    	  soundOption = 1;
	    	  game.soundState = 1;
	      }else soundOption = 2;
	      vibrationOption = MainMIDlet.vibrationOn ? 1 : 2;
	      
	      if(Config.soundOn) {
				Config.soundPlayer.play();
	      }
	      // Restarts track 0 when the game state says sound is on but the player is off. The code above
	      // only sets soundState while sound is on, so this branch needs soundState already 1 from
	      // earlier.
	      if(game.soundState == 1 && !Config.soundOn) {
				Config.soundOn = true;
				Config.trackIndex = 0;
				Config.soundPlayer.load();
				Config.soundPlayer.play();
	      }
	      // The world loads only when absent. releaseAssets sets it to null, so the menu shown
	      // after an exit reloads level 0.
	      if (world == null) {
		         world = new GameWorld();
		         world.load(0);
		      }
	      
	      // Each new menu gets its own GameScene. The play entry paths start it and later steps
	      // reset it.
	      ImageUtil.scene = new GameScene();
	      // Puts Input into mode 1 for the menu. paint switches it to mode 2 when the menu exits.
	      Input.inputMode = 1;
	      
	      // Records the construction time in the inherited startTime.
	      startTime = System.currentTimeMillis();
	   }

	@Override
	public final void processInput() {
		if (phase == 0) {
			// The centre button is 124 px wide, ±62 around the centre, and covers the bottom 60
			// px. With a width of 240 that is x 58..182. Hovering over it only highlights when
			// nothing else is highlighted.
			if (Config.pointerX > (Config.screenWidth >> 1) - 62 && Config.pointerX < (Config.screenWidth >> 1) + 62 && Config.pointerY > Config.screenHeight-60
					&& Config.pointerY < Config.screenHeight) {
				if (Input.highlight == 0)
					Input.highlight = 3;
			}
			// Entering a screen needs both a press inside the centre button and
			// Input.selectPressed. A press with no select flag is left for the slide-zone tests
			// below.
			if (Config.pressX >= (Config.screenWidth >> 1) - 62 && Config.pressX <= (Config.screenWidth >> 1) + 62 && Config.pressY >= Config.screenHeight-60
					&& Config.pressY <= Config.screenHeight) {
				if (Input.selectPressed) {
				
					phase = 1;
					if(Input.highlight > 0)Input.highlight=0;
					
					// Only the play screen needs setup on entry. Other screen modes just switch to
					// phase 1.
					if (screenMode == 0) {
						ImageUtil.scene.start();
						
						// A resumeState of 1 forces stage select, so the flow goes to the
						// stage-select branch.
						if(game.resumeState == 1 ) {
							game.stageSelect = true;
						}
						if (!game.stageSelect) {
							if (!actionLocked) {
								actionLocked = true;
								game.menuLocked = true;

								// With GameScreen2.mode above 1 the flow skips the briefing and
								// opens the continue or new-game choice. The map position is
								// synced from the mode by the height-specific helper. Otherwise
								// menuStep stays where it was, 0 on a first run, which paints the
								// briefing.
								if (GameScreen2.mode > 1) {
									menuStep = 1;
									if(Config.screenHeight > 220) {
										applyScrollLarge();
									}else {
										applyScrollSmall();
									}
									// A pending hint clears map mode and sets the game to reset
									// and run. Stage assets are loaded here only if the portraits
									// are not yet present.
									if (game.showHint) {
										game.showHint = false;
										game.mapMode = false;
										game.resetPending = true;
										game.isActive = true;
										if (game.portraits == null) {
											game.loadStage = 1;
											game.loadStageAssets();
										}
									}
								}
							}
							Config.pressX = -1;
							Config.pressY = -1;
						}else {
							actionLocked = true;
							// Stage select needs a mode of at least 2, so mode 1 is raised to 2
							// before the map is synced from stageIndex.
							if (GameScreen2.mode == 1) {
								GameScreen2.mode = 2;
							}
							if(Config.screenHeight > 220) {
								applyScrollLarge();
							}else {
								applyScrollSmall();
							}
							Config.pressX = -1;
							Config.pressY = -1;
						}
					}
					Config.pressX = -1;
					Config.pressY = -1;
				// On the briefing step, a non-zero initState is reset together with a full bar
				// height of 100.
				if (menuStep == 0 && game.initState != 0) {
					game.barHeight = 100;
					game.initState = 0;
					Config.pressX = -1;
					Config.pressY = -1;
				}
				// -1 fails every later hit test in this method, since each one needs pressX of 0
				// or more.
				Config.pressX = -1;
				Config.pressY = -1;
				Input.selectPressed = false;
				if(Input.highlight > 0)Input.highlight=0;
				}
			}
			// Taps left of the centre button start a slide to the previous screen, and taps right
			// of it to the next. With a width of 240 the left zone is x 0..48 and the
			// right zone x 192..240. Taps in the 10 px gaps beside the button do nothing.
			if (Config.pressX >= 0 && Config.pressX <= (Config.screenWidth >> 1) - 72 && Config.pressY >= Config.screenHeight-60
					 && Config.pressY <= Config.screenHeight) {
				slideDirection = 1;
				Config.pressX = -1;
				Config.pressY = -1;
			}
			if (Config.pressX >= (Config.screenWidth >> 1) + 72 && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight-60
					 && Config.pressY <= Config.screenHeight) {
			slideDirection = 2;
			Config.pressX = -1;
			Config.pressY = -1;
			}
		} else if (phase == 1) {

			// Phase 1 hover zones set Input.highlight: 1 back button at bottom left, 2 action
			// button at bottom right, 4 top title strip across the middle half, 3 the exit-screen
			// button.
			if (Config.pointerX > 0 && Config.pointerX < 50 && Config.pointerY > Config.screenHeight-52 && Config.pointerY < Config.screenHeight) {
				if (Input.highlight == 0)
				Input.highlight = 1;
			}

			if (Config.pointerX > Config.screenWidth-50 && Config.pointerX < Config.screenWidth && Config.pointerY > Config.screenHeight-52 && Config.pointerY < Config.screenHeight) {
				if (Input.highlight == 0)
				Input.highlight = 2;
			}
			
			if (Config.pointerX > Config.screenWidth >> 2 && Config.pointerX < Config.screenWidth-(Config.screenWidth >> 2) && Config.pointerY > 0 && Config.pointerY < 60) {
				if (Input.highlight == 0)
				Input.highlight = 4;
			}
			
			// The exit button zone centres on the width of bold text 17 and is shifted 10 px
			// right, as paint draws it. It runs from h/2-22 and is 45 px tall.
			if (screenMode == 4 && Config.pointerX > (Config.screenWidth >> 1) - (text.boldWidth(17) >> 1) + 10
					&& Config.pointerX < (Config.screenWidth >> 1) + (text.boldWidth(17) >> 1) + 10 
					&& Config.pointerY > (Config.screenHeight >> 1) - 22 && Config.pointerY < (Config.screenHeight >> 1) - 22 + 45) {
				if (Input.highlight == 0)
				Input.highlight = 3;
			}

			// The bottom-right 50 by 52 px corner confirms the current choice, but only when
			// Input.rightTapped is also set.
			if (Config.pressX >= Config.screenWidth-50 && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight-52 && Config.pressY <= Config.screenHeight) {
				if (Input.rightTapped) {
				activateSelection();
				if(Input.highlight > 0)Input.highlight=0;
				Config.pressX = -1;
				Config.pressY = -1;
				Input.rightTapped=false;
				}
			}

			// The bottom-left corner goes back one level when Input.leftTapped is set. Key 32
			// repeats this logic, and it also clears pendingSwitch when it leaves step 5.
			if (Config.pressX >= 0 && Config.pressX <= 50 && Config.pressY >= Config.screenHeight-52 && Config.pressY <= Config.screenHeight) {
				if (Input.leftTapped) {
				if (screenMode == 0) {
					if (!game.stageSelect) {
						if (menuStep == 0 || menuStep == 1) {
							phase = 0;
							actionLocked = false;
						} else if (menuStep == 2) {
							// Leaving the map steps puts the music back from track 3, which paint
							// starts for the map, to track 0, and only while sound is on.
							if (game.soundState == 1 && Config.trackIndex == 3) {
								Config.soundPlayer.stop();
								Config.trackIndex = 0;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							
							menuStep = 1;
						} else if (menuStep == 3) {
							menuStep = 1;
						} else if (menuStep == 5) {
							menuStep = 2;
						}
						// Every back step clears panelLines, so the next panel step computes a
						// fresh count.
						panelLines = 0;
					} else {
						if (subState == 0) {
							phase = 0;
							actionLocked = false;
						} else if (subState == 1) {
							if (game.soundState == 1 && Config.trackIndex == 3) {
								Config.soundPlayer.stop();
								Config.trackIndex = 0;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							subState = 0;
						} else if (subState == 2) {
							subState = 0;
						} else if (subState == 3) {
							subState = 1;
						}
					}
				} else if (screenMode == 2) {
					// On help, back first closes an open topic and only then leaves to phase 0.
					// The scroll position is reset in both cases.
					if(itemChosen) {
						itemChosen = false;
					}else {phase = 0;}
					sliderValue = 0;
				}else {
					phase = 0;
				}
				if(Input.highlight > 0)Input.highlight=0;
				Config.pressX = -1;
				Config.pressY = -1;
				Input.leftTapped=false;
				}
			}

			if (screenMode == 0) {
				// The stage arrows are 50 px wide and sit 25 px to each side of centre; with a
				// width of 240 they cover x 45..95 and 145..195. They only move the stage in
				// subState 1 in stage select. stageIndex stays within 0..5.
				if (Config.pressX >= (Config.screenWidth >> 1) - 25 - 50 && Config.pressX <= (Config.screenWidth >> 1) - 25 - 50 + 50
						&& Config.pressY >= Config.screenHeight-50 && Config.pressY <= Config.screenHeight) {
					if (game.stageSelect && subState == 1) {
						if (game.stageIndex > 0)
							game.stageIndex--;
						if(Config.screenHeight > 220) {
							applyScrollLarge();
						}else {
							applyScrollSmall();
						}
					}
					Config.pressX = -1;
					Config.pressY = -1;
				}
				if (Config.pressX >= (Config.screenWidth >> 1) + 25 && Config.pressX <= (Config.screenWidth >> 1) + 25 + 50 && Config.pressY >= Config.screenHeight-50
						&& Config.pressY <= Config.screenHeight) {
					if (game.stageSelect && subState == 1) {
						if (game.stageIndex < 5)
							game.stageIndex++;
						if(Config.screenHeight > 220) {
							applyScrollLarge();
						}else {
							applyScrollSmall();
						}
					}
					Config.pressX = -1;
					Config.pressY = -1;
				}
				// Two tap rows, x from w/4 to 3w/4. Row 0 spans y h/2-22..h/2-2 and row 1 spans
				// h/2+24..h/2+44, so with a height of 320 that is 138..158 and 184..204. A first
				// tap selects a row, and a tap on the row already selected confirms it.
				if (menuStep == 1) {
					if (Config.pressX >= (Config.screenWidth >> 2) && Config.pressX <= Config.screenWidth-(Config.screenWidth >> 2)
							&& Config.pressY >= (Config.screenHeight >> 1) - 16 - 6 	&& Config.pressY <=(Config.screenHeight >> 1) - 16 - 6 + 20) {
						
						// Highlight 3 is set only when no other highlight is showing.
						if (selectedIndex == 0) {
							activateSelection();
						} else {
							selectedIndex = 0;
							if (Input.highlight == 0)
							Input.highlight = 3;
						}
						Config.pressX = -1;
						Config.pressY = -1;
					}
					if (Config.pressX >= (Config.screenWidth >> 2) && Config.pressX <= Config.screenWidth-(Config.screenWidth >> 2)
							&& Config.pressY >= (Config.screenHeight >> 1) + 40 - 16 && Config.pressY <=(Config.screenHeight >> 1) + 40 - 16 + 20) {
						if (selectedIndex == 1) {
							activateSelection();
						} else {
							selectedIndex = 1;
							if (Input.highlight == 0)
							Input.highlight = 3;
						}
						Config.pressX = -1;
						Config.pressY = -1;
					}
				}

				// Same two-row tap handling for the stage-select choice on subState 0.
				if (game.stageSelect && subState == 0) {
					if (Config.pressX >= (Config.screenWidth >> 2) && Config.pressX <= Config.screenWidth-(Config.screenWidth >> 2)
							&& Config.pressY >= (Config.screenHeight >> 1) - 16 - 6&& Config.pressY <=(Config.screenHeight >> 1) - 16 - 6 + 20) {
						
						if (selectedIndex == 0) {
							activateSelection();
						} else {
							selectedIndex = 0;
							if (Input.highlight == 0)
							Input.highlight = 3;
						}
						Config.pressX = -1;
						Config.pressY = -1;
					}
					if (Config.pressX >= (Config.screenWidth >> 2) && Config.pressX <= Config.screenWidth-(Config.screenWidth >> 2)
							&& Config.pressY >= (Config.screenHeight >> 1) + 40 - 16&& Config.pressY <=(Config.screenHeight >> 1) + 40 - 16 + 20) {
						if (selectedIndex == 1) {
							activateSelection();
						} else {
							selectedIndex = 1;
							if (Input.highlight == 0)
							Input.highlight = 3;
						}
						Config.pressX = -1;
						Config.pressY = -1;
					}
				}
			} else if (screenMode == 2||screenMode == 3) {
				if (screenMode == 2) {
					if (!itemChosen) {
						// Each pass tests a band from the list top (h/2-69) down to 47*(i+1) px.
						// The first match sets helpPage to i and clears the press, so later passes
						// fail. With a height of 320 the top is 91, so a tap at y 150 fails i=0
						// (91..138), matches i=1 (91..185) and opens topic 1.
						for (int i = 0; i < 3; i++) {
							if (Config.pressX >= (Config.screenWidth >> 2) && Config.pressX <= Config.screenWidth-(Config.screenWidth >> 2) && Config.pressY >= (Config.screenHeight >> 1) - 22
									- 47 && Config.pressY <= (Config.screenHeight >> 1) - 22 - 47 + 47 + i * 47) {
								
								// Highlight 3 is set only when the tapped row differs from
								// helpPage and no other highlight is showing.
								if (helpPage != i) {
									helpPage = i;
									if (Input.highlight == 0)
									Input.highlight = 3;
								}
								System.out.println("ankff"+i);
								itemChosen=true;
								
								Config.pressX = -1;
								Config.pressY = -1;
							}
						}
					}
				}
				// Left arrow tap
				if (Config.pressX >= (Config.screenWidth >> 1) - 4 - 24 - 50 && Config.pressX <= (Config.screenWidth >> 1) - 4 - 24 - 50+ 60
						&& Config.pressY >= (Config.screenHeight >> 1) + 94 + 6 && Config.pressY <= (Config.screenHeight >> 1) + 94 + 6+ 50) {
					if (screenMode == 2) {
						
						// Steps back by 5 only while scrolled and a topic is open, so sliderValue
						// does not go below 0.
						if (sliderValue > 0 && itemChosen) {
								sliderValue -= 5;
						}
					}
					Config.pressX = -1;
					Config.pressY = -1;
				}

				// Right arrow tap
				if (Config.pressX >= (Config.screenWidth >> 1) + (Config.screenWidth >> 5) + 12 && Config.pressX <= (Config.screenWidth >> 1) + (Config.screenWidth >> 5) + 12 + 70
						&& Config.pressY >= (Config.screenHeight >> 1) + 94 + 6 && Config.pressY <= (Config.screenHeight >> 1) + 94 + 6 + 50) {
					// Arrow taps move the text only on screen 2. On screen 3 they only use up the
					// press.
					if (screenMode == 2) {
						// The forward step is allowed only while sliderLocked, the value drawScrolled
						// returned last frame, is false.
						if (!sliderLocked && itemChosen) {
							sliderValue += 5;
						}
					}
					Config.pressX = -1;
					Config.pressY = -1;
				}
			}else if (screenMode == 1) {
				// Sound row: x from w/4+10 to 3w/4, y from h/2-22 for 47 px. Each tap flips
				// soundOption. The player is stopped or loaded and played only when Config.soundOn
				// disagrees with the new option, and game.soundState follows.
				if (Config.pressX >= (Config.screenWidth >> 2) + 10
						&& Config.pressX <= (Config.screenWidth >> 2) + (Config.screenWidth >> 1)
						&& Config.pressY >= (Config.screenHeight >> 1) - 22
						&& Config.pressY <= (Config.screenHeight >> 1) - 22 + 47) {
					
					selectedIndex = 0;
						if (soundOption == 1) {
							soundOption = 2;
							if (Config.soundOn) {
								Config.soundPlayer.stop();
								Config.soundOn = false;
								game.soundState = 2;
							}
						} else {
							soundOption = 1;
							if (!Config.soundOn) {
								Config.soundOn = true;
								Config.soundPlayer.load();
								Config.soundPlayer.play();
								game.soundState = 1;
							}
						}
					
					if (Input.highlight == 0)
					Input.highlight = 3;
					Config.pressX = -1;
					Config.pressY = -1;
				}

				// Vibration row directly below the sound row, same width and 47 px tall.
				if (Config.pressX >= (Config.screenWidth >> 2) + 10
						&& Config.pressX <= (Config.screenWidth >> 2) + (Config.screenWidth >> 1)
						&& Config.pressY >= (Config.screenHeight >> 1) - 22 + 47
						&& Config.pressY <= (Config.screenHeight >> 1) - 22 + 47 + 47) {
				
					selectedIndex = 1;
						if (vibrationOption == 2) {
							// Unlike the sound row, vibrationOption only changes together with
							// MainMIDlet.vibrationOn. When the two already agree, a tap leaves
							// both unchanged.
							if (!MainMIDlet.vibrationOn) {
								vibrationOption = 1;
								MainMIDlet.vibrationOn = true;
								// Vibrates once as feedback when vibration is switched on.
								MainMIDlet.vibrate();
								game.vibrateState = 1;
							}
						} else {
							if (MainMIDlet.vibrationOn) {
								vibrationOption = 2;
								MainMIDlet.vibrationOn = false;
								game.vibrateState = 2;
							}
						}
					if (Input.highlight == 0)
					Input.highlight = 3;
					Config.pressX = -1;
					Config.pressY = -1;
				}
			}
		}
		// world is null once an exit is pending, so the update is skipped.
		if (!exitPending)
			world.update(1);
		// Key codes are single bit values. 1 and 2 set selectedIndex to 0 or 1 or cycle helpPage.
		// 4 and 8 slide the carousel in phase 0 or step stage, help scroll or screen-3 value in
		// phase 1. 16 enters or toggles. 32 goes back. 64 confirms.
		switch (Input.keyCode) {
			case 1:
		    	if (phase == 1) {
					if (screenMode == 0 && menuStep == 1){
						selectedIndex = 0;
					}
					else if (screenMode == 1) {
						selectedIndex = 0;
					}
					if (game.stageSelect && subState == 0)
						selectedIndex = 0;
					// helpPage cycles only while the topic list is shown, wrapping from 0 to 2.
					if (screenMode == 2 && !itemChosen) {
						helpPage--;
						if (helpPage < 0)
							helpPage = 2;
					}
				}
				break;
			case 2:
		    	if (phase == 1) {
					if (screenMode == 0 && menuStep == 1)
						selectedIndex = 1;
					else if (screenMode == 1) {
						selectedIndex = 1;
					}
					if (game.stageSelect && subState == 0)
						selectedIndex = 1;
					// Wraps from 2 back to 0.
					if (screenMode == 2 && !itemChosen) {
						helpPage++;
						if (helpPage > 2)
							helpPage = 0;
					}
				}
				break;
			case 4:
				// In phase 0 this starts the same slide as a tap in the left zone.
				if (phase == 0) {
					slideDirection = 1;
				}
				if (phase == 1) {
					if (screenMode == 0 && game.stageSelect && subState == 1) {
						if (game.stageIndex > 0)
							game.stageIndex--;
						if(Config.screenHeight > 220) {
							applyScrollLarge();
						}else {
							applyScrollSmall();
						}
					}
					// Same bounded step back as the left help arrow.
					if (screenMode == 2) {
						if (sliderValue > 0 && itemChosen) {
								sliderValue -= 5;
						}
					}
					// On screen 3, sliderValue stays within 0..1. case 8 caps the upper end.
					if (screenMode == 3) {
						if (sliderValue > 0)
							sliderValue -= 1;
					}
			}
				break;
			case 8:
				if (phase == 0) {
					slideDirection = 2;
				}
				if (phase == 1) {
					if (screenMode == 0 && game.stageSelect && subState == 1) {
						if (game.stageIndex < 5)
							game.stageIndex++;
						if(Config.screenHeight > 220) {
							applyScrollLarge();
						}else {
							applyScrollSmall();
						}
					}
					if (screenMode == 2) {
						if (!sliderLocked && itemChosen) {
							sliderValue += 5;
						}
					}
					if (screenMode == 3) {
						if (sliderValue < 1)
							sliderValue += 1;
					}
			}
				break;
			case 16:
				// Key entry into a screen matches the centre-button tap. Here the briefing
				// initState reset runs before the scene starts, and no press coordinates need
				// clearing.
				if (phase == 0) {
					phase = 1;
					if (screenMode == 0) {
						if (menuStep == 0 && game.initState != 0) {
							game.barHeight = 100;
							game.initState = 0;
						}
						ImageUtil.scene.start();
						
						if(game.resumeState == 1) {
							game.stageSelect = true;
						}
						if (!game.stageSelect) {
							if (!actionLocked) {
								actionLocked = true;
								game.menuLocked = true;
								if (GameScreen2.mode > 1) {
									menuStep = 1;
									if(Config.screenHeight > 220) {
										applyScrollLarge();
									}else {
										applyScrollSmall();
									}

									if (game.showHint) {
										game.showHint = false;
										game.mapMode = false;
										game.resetPending = true;
										game.isActive = true;
										if(game.portraits == null) {
											game.loadStage = 1;
											game.loadStageAssets();
										}
									}
								}
							}
						}else {
							actionLocked = true;
							if (GameScreen2.mode == 1) {
								GameScreen2.mode = 2;
							}
							if(Config.screenHeight > 220) {
								applyScrollLarge();
							}else {
								applyScrollSmall();
							}
						}
					}
				} else {
					// In phase 1 key 16 opens the highlighted help topic, or flips the selected
					// settings row exactly as a tap on that row would.
					if (screenMode == 2) {
						itemChosen = true;
					}

					if (screenMode == 1) {
						if (selectedIndex == 0) {
							if (soundOption == 1) {
								soundOption = 2;
								if (Config.soundOn) {
									Config.soundPlayer.stop();
									Config.soundOn = false;
									game.soundState = 2;
								}
							} else {
								soundOption = 1;
								if (!Config.soundOn) {
									Config.soundOn = true;
									Config.soundPlayer.load();
									Config.soundPlayer.play();
									game.soundState = 1;
								}
							}
						} else {
							if (vibrationOption == 2) {
								if (!MainMIDlet.vibrationOn) {
									vibrationOption = 1;
									MainMIDlet.vibrationOn = true;
									MainMIDlet.vibrate();
									game.vibrateState = 1;
								}
							} else {
								if (MainMIDlet.vibrationOn) {
									vibrationOption = 2;
									MainMIDlet.vibrationOn = false;
									game.vibrateState = 2;
								}
							}
						}
					}
				}
				break;
			case 32:
				// Back key. It walks the same menuStep and subState transitions as the bottom-left
				// tap.
				if (screenMode == 0) {
					if (!game.stageSelect) {
						if (menuStep == 0 || menuStep == 1) {
							phase = 0;
							actionLocked = false;
						} else if (menuStep == 2) {
							if (game.soundState == 1 && Config.trackIndex == 3) {
								Config.soundPlayer.stop();
								Config.trackIndex = 0;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							menuStep = 1;
						} else if (menuStep == 3) {
							menuStep = 1;
						} else if (menuStep == 5) {
							menuStep = 2;
							// Clears the flag set on entering step 5.
							pendingSwitch = false;
						}
						panelLines = 0;
					} else {
						if (subState == 0) {
							phase = 0;
							actionLocked = false;
						} else if (subState == 1) {
							if (game.soundState == 1 && Config.trackIndex == 3) {
								Config.soundPlayer.stop();
								Config.trackIndex = 0;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							subState = 0;
						} else if (subState == 2) {
							subState = 0;
						} else if (subState == 3) {
							subState = 1;
						}
					}
				} else {
					// Help: close an open topic first, otherwise leave to phase 0. Both reset the
					// scroll.
					if (screenMode == 2) {
						if(itemChosen) {
							itemChosen = false;
						}else {phase = 0;}
						sliderValue = 0;
					}else {
					phase = 0;
					}
				}
				break;
			case 64:
				activateSelection();
				break;
			default: //do nothing
				break;
		}
		// Clearing the code makes each key press act only once.
		Input.keyCode = 0;
	}

	@Override
	public final void renderFrame() {
		try {
			// bindTarget has to be paired with releaseTarget. The finally block releases the
			// target even when rendering throws.
			g3d.bindTarget(graphics);
			g3d.clear(background3D);
			// world is null after an exit, so rendering is skipped.
			if (!exitPending)
			world.render();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		    g3d.releaseTarget();
		}
	}

	@Override
	public final void paint() {
		if (phase == 0) {
			// Black strip 176 px wide and 54 px tall behind the centre label.
			graphics.setColor(0x000000);
			graphics.fillRect((Config.screenWidth >> 1) - 88, Config.screenHeight-54, 176, 54);

			// The carousel label is text id screenMode, drawn 3 px left of centre.
			text.drawBold(screenMode, (Config.screenWidth >> 1) - (text.boldWidth(screenMode) >> 1) - 3,
					Config.screenHeight - 37);

			// Left Arrow
			graphics.drawRegion(arrowImage, 0, 0, 66, 39, Sprite.TRANS_MIRROR, (Config.screenWidth >> 1) - 66 - slideOffset, Config.screenHeight - 39 - 6,
					0);
			// Right Arrow
			graphics.drawImage(arrowImage, (Config.screenWidth >> 1) + slideOffset,
					Config.screenHeight - 39 - 6, 0);

			// The 119 by 107 frame is drawn mirrored to the left of centre and plain to the right,
			// giving a 238 px frame.
			graphics.drawRegion(panelImage, 0, 0, 119, 107, Sprite.TRANS_MIRROR, (Config.screenWidth >> 1) - 119,
					Config.screenHeight - 107, 0);
			graphics.drawImage(panelImage, (Config.screenWidth >> 1),
					Config.screenHeight - 107, 0);

			// Draws w/12 tiles of 32 px outward on each side of the frame. With a width of 240
			// that is 20 tiles, 640 px per side, enough to reach both edges.
			for (int i = 0; i < (Config.screenWidth / 12); i++) {
				graphics.drawImage(tileImage, (Config.screenWidth >> 1) - 119 - 32 - (i * 32),
						Config.screenHeight - 56, 0);
				graphics.drawImage(tileImage, (Config.screenWidth >> 1) + 119 + (i * 32),
						Config.screenHeight - 56, 0);
			}

			// Idle arrows open to 80 (0, 20, 40, 60, 80). A slide closes them to 0 in steps of 20,
			// then changes screenMode with wraparound and reopens them. From rest a slide takes
			// four frames to close, plus one for the switch.
			if (slideDirection == 0) {
				if (slideOffset < 65)
					slideOffset += 20;
			} else if (slideDirection == 1) {
				if (slideOffset > 0)
					slideOffset -= 20;
				else {
					// Going back from 0 wraps to 4.
					screenMode--;
					if (screenMode < 0)
						screenMode = 4;
					slideDirection = 0;
				}
			} else if (slideDirection == 2) {
				if (slideOffset > 0)
					slideOffset -= 20;
				else {
					screenMode++;
					// Going forward from 4 wraps to 0.
					if (screenMode >4)
						screenMode = 0;
					slideDirection = 0;
				}
			}
			
		} else if (phase == 1) {

			// Each case draws one screen. The bottom buttons and pressed overlays are drawn
			// afterwards, over every case.
			switch (screenMode) {
				case 0: // Play
					graphics.setColor(0x360505);
					graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
					// Outside stage select, menuStep picks what is painted. Inside stage select,
					// subState does.
					if (!game.stageSelect) {
						if (menuStep == 0) {
							drawBriefing();
						} else if (menuStep == 1) {
							// Two-row frame at h/2-38. game.drawBar marks the selected row at that
							// y or 45 px lower, and that row's label is bold.
							GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22 - 16,
									2, Config.screenWidth >> 2);

							if (selectedIndex == 0) { // Continue selected
								game.drawBar((Config.screenHeight >> 1) - 22 - 16, Config.screenWidth >> 2);
								text.drawBold(10, (Config.screenWidth >> 1) - (text.plainWidth(10) >> 1), (Config.screenHeight >> 1) - 16 - 9);
								text.drawPlain(11, (Config.screenWidth >> 1) - (text.plainWidth(11) >> 1), (Config.screenHeight >> 1) + 40 - 19);
							} else { // New Game selected
								text.drawPlain(10, (Config.screenWidth >> 1) - (text.plainWidth(10) >> 1), (Config.screenHeight >> 1) - 16 - 9);
								game.drawBar((Config.screenHeight >> 1) - 22 - 16 + 45, Config.screenWidth >> 2);
								text.drawBold(11, (Config.screenWidth >> 1) - (text.plainWidth(11) >> 1), (Config.screenHeight >> 1) + 40 - 19);
							}

							// Dragging with the pointer above the list (direction 1) or below it
							// (direction 2) moves the selection, wrapping between 0 and 1.
							// scrollCount throttles this to one move per six frames. It only
							// happens while no button highlight is showing.
							if (game.hasPointer) {
								if(Input.highlight == 0) {
								if (Config.pointerY < (Config.screenHeight >> 1) - 32 - 16) {
									if(Input.dragDirection == 1) {
										scrollCount += 10;
										if(scrollCount>50) {
										selectedIndex--;
										if (selectedIndex < 0)
											selectedIndex = 1;
										scrollCount=0;
										}}
								}
								if (Config.pointerY > (Config.screenHeight >> 1) - 22 - 16 + 45 + 10) {
									if(Input.dragDirection == 2) {
										scrollCount += 10;
										if(scrollCount>50) {
										selectedIndex++;
										if (selectedIndex > 1)
											selectedIndex = 0;
										
										scrollCount=0;}
								}
								}
							}
						}
						} else if (menuStep == 2) {
							// On entering the map step the music changes from track 0 to track 3.
							// trackIndex becomes 3, so this runs only once per visit.
							if (game.soundState == 1 && Config.trackIndex == 0) {
								Config.soundPlayer.stop();
								Config.trackIndex = 3;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							game.drawMapScene();
						} else if (menuStep == 3) {
							// The panel is clipped to panelLines*29+30 px, centred vertically.
							// With panelLines 4 it starts at (h/2)-73 and is 146 px tall. The
							// borders are drawn after the clip is reset so that they sit on both
							// edges.
							graphics.setClip(0, (Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15, Config.screenWidth,
									(panelLines * 29) + 30);
							GameScreen.drawPanelAt(game.listTile, game.listLeft,
									game.listRight, (Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15,
									10, (Config.screenWidth >> 2) - 25);
							graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
							for (int i = 0; i < ((Config.screenWidth >> 1) / 41) + 2; i++) {
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15, 0);
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) + (panelLines * 29 >> 1) + 15, 0);
							}
							text.drawBoldWrapped(27, Config.screenWidth >> 2,
									(Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 4
											- 9,
									Config.screenWidth >> 2);
						} else if (menuStep == 4) {
							drawBriefing();
						} else if (menuStep == 5) {
							// The stage panel is one line taller than panelLines and holds text 62
							// + stageIndex, ids 62..67 for stages 0..5.
							if (game.soundState == 1 && Config.trackIndex == 0) {
								Config.soundPlayer.stop();
								Config.trackIndex = 3;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							game.drawMapScene();
							// Clips the panel to its height, then restores the full screen so that
							// both borders are drawn unclipped.
							graphics.setClip(0, (Config.screenHeight >> 1) - (((panelLines + 1) * 29) >> 1) - 15, Config.screenWidth,
									((panelLines + 1) * 29) + 30);
							GameScreen.drawPanelAt(game.listTile,
									game.listLeft, game.listRight,
									(Config.screenHeight >> 1) - (((panelLines + 1) * 29) >> 1) - 15, 10, (Config.screenWidth >> 2) - 25);
							graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
							for (int i = 0; i < ((Config.screenWidth >> 1) / 41) + 2; i++) {
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) - (((panelLines + 1) * 29) >> 1) - 15, 0);
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) + (((panelLines + 1) * 29) >> 1) + 15, 0);
							}
							text.drawBoldWrapped(62 + game.stageIndex, Config.screenWidth >> 2,
									(Config.screenHeight >> 1) - (((panelLines + 1) * 29) >> 1) - 4 - 3, Config.screenWidth >> 2);
						}
					} else {

						// Stage-select choice: text 44 on the first row and text 11 on the second,
						// highlighted like the continue or new-game rows.
						if (subState == 0) {
							GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22 - 16,
									2,  Config.screenWidth >> 2);

							if (selectedIndex == 0) {
								game.drawBar((Config.screenHeight >> 1) - 22 - 16, Config.screenWidth >> 2);
								text.drawBold(44, (Config.screenWidth >> 1) - (text.plainWidth(44) >> 1), (Config.screenHeight >> 1) - 16 - 9);
								text.drawPlain(11, (Config.screenWidth >> 1) - (text.plainWidth(11) >> 1), (Config.screenHeight >> 1) + 40 - 19);
							} else {
								text.drawPlain(44, (Config.screenWidth >> 1) - (text.plainWidth(44) >> 1), (Config.screenHeight >> 1) - 16 - 9);
								game.drawBar((Config.screenHeight >> 1) - 22 - 16 + 45, Config.screenWidth >> 2);
								text.drawBold(11, (Config.screenWidth >> 1) - (text.plainWidth(11) >> 1), (Config.screenHeight >> 1) + 40 - 19);
							}

							// Same throttled drag selection as in the continue or new-game list.
							if (game.hasPointer) {
								if(Input.highlight == 0) {
								if (Config.pointerY < (Config.screenHeight >> 1) - 32 - 16) {
									if(Input.dragDirection == 1) {
										scrollCount += 10;
										if(scrollCount>50) {
										selectedIndex--;
										if (selectedIndex < 0)
											selectedIndex = 1;
										scrollCount=0;
										}
									}
								}
								if (Config.pointerY > (Config.screenHeight >> 1) - 22 - 16 + 45 + 10) {
									if(Input.dragDirection == 2) {
										scrollCount += 10;
										if(scrollCount>50) {
										selectedIndex++;
										if (selectedIndex > 1)
											selectedIndex = 0;
										scrollCount=0;}
									}
								}
								}
							}
						} else if (subState == 1) {
							// Switches the music to track 3 for the map, once, as on menuStep 2.
							if (game.soundState == 1 && Config.trackIndex == 0) {
								Config.soundPlayer.stop();
								Config.trackIndex = 3;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							game.drawMapScene();
							// The stage arrows at the bottom are drawn rotated from the button
							// sheet. Stage 5 shows only the back arrow, stage 0 only the forward
							// arrow, and the middle stages show both.
							if (game.stageIndex == 5) {
								graphics.drawRegion(game.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_ROT90,
										(Config.screenWidth >> 1) - 25 - 50, Config.screenHeight - 50, 0);
							} else if (game.stageIndex == 0)
								graphics.drawRegion(game.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_MIRROR_ROT270,
										(Config.screenWidth >> 1) + 25, Config.screenHeight - 50, 0);
							else {
								graphics.drawRegion(game.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_ROT90,
										(Config.screenWidth >> 1) - 50 - 25, Config.screenHeight - 50, 0);
								graphics.drawRegion(game.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_MIRROR_ROT270,
										(Config.screenWidth >> 1) + 25, Config.screenHeight - 50, 0);
							}
						} else if (subState == 2) {
							// Info panel with text 27, laid out the same way as menuStep 3.
							graphics.setClip(0, (Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15, Config.screenWidth,
									(panelLines * 29) + 30);
							GameScreen.drawPanelAt(game.listTile, game.listLeft,
									game.listRight, (Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15,
									10, (Config.screenWidth >> 2) - 25);
							graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
							for (int i = 0; i < ((Config.screenWidth >> 1) / 41) + 2; i++) {
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 15, 0);
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) + (panelLines * 29 >> 1) + 15, 0);
							}
							text.drawBoldWrapped(27, Config.screenWidth >> 2,
									(Config.screenHeight >> 1) - (panelLines * 29 >> 1) - 4
											- 9,
									Config.screenWidth >> 2);
						} else if (subState == 3) {
							if (game.soundState == 1 && Config.trackIndex == 0) {
								Config.soundPlayer.stop();
								Config.trackIndex = 3;
							      Config.soundPlayer.load();
							      Config.soundPlayer.play();
							}
							game.drawMapScene();
							// The stage panel here is two lines taller than panelLines.
							graphics.setClip(0, (Config.screenHeight >> 1) - (((panelLines + 2) * 29) >> 1) - 15, Config.screenWidth,
									((panelLines + 2) * 29) + 30);
							GameScreen.drawPanelAt(game.listTile,
									game.listLeft, game.listRight,
									(Config.screenHeight >> 1) - (((panelLines + 2) * 29) >> 1) - 15, 10, (Config.screenWidth >> 2) - 25);
							graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
							for (int i = 0; i < ((Config.screenWidth >> 1) / 41) + 2; i++) {
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) - (((panelLines + 2) * 29) >> 1) - 15, 0);
								graphics.drawImage(game.borderTile,
										(Config.screenWidth >> 2) - 25 + (i * 41),
										(Config.screenHeight >> 1) + (((panelLines + 2) * 29) >> 1) + 15, 0);
							}
							text.drawBoldWrapped(62 + game.stageIndex, Config.screenWidth >> 2,
									(Config.screenHeight >> 1) - (((panelLines + 2) * 29) >> 1) - 4 - 3, Config.screenWidth >> 2);
						}
					}
					break;

				// Settings: title text 1 on the top bar, then sound (label 6) and vibration (label
				// 13) rows. Each value is text 7 when its option is 1 and text 8 when it is 2. The
				// selected row is bold and barred.
				case 1: // Settings Screen
					game.drawBar(0, Config.screenWidth >> 2);
					text.drawBold(1, (Config.screenWidth >> 1) - (text.boldWidth(1) >> 1), 11);
				
					GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22,
							2, Config.screenWidth >> 2);

					if (selectedIndex == 0) {
						game.drawBar((Config.screenHeight >> 1) - 22, Config.screenWidth >> 2);
						text.drawBold(6, (Config.screenWidth >> 1) - text.boldWidth(6), (Config.screenHeight >> 1) - 9);
						text.drawPlain(13, 
								(Config.screenWidth >> 1) - text.plainWidth(13) + (text.plainWidth(6) >> 2) + 8, (Config.screenHeight >> 1) + 40 - 3);
						if (soundOption == 1){
							text.drawBold(7, (Config.screenWidth >> 1) + (text.boldWidth(6) >> 1), (Config.screenHeight >> 1) - 9);
						}

						else if (soundOption == 2){
							text.drawBold(8, (Config.screenWidth >> 1) + (text.boldWidth(6) >> 1), (Config.screenHeight >> 1) - 9);
						}

						if (vibrationOption == 1){
							text.drawPlain(7, (Config.screenWidth >> 1) + (text.plainWidth(6) >> 1), (Config.screenHeight >> 1) + 40 - 3);
						}

						else if (vibrationOption == 2){
							text.drawPlain(8, (Config.screenWidth >> 1) + (text.plainWidth(6) >> 1), (Config.screenHeight >> 1) + 40 - 3);
						}
					} else {
						text.drawPlain(6, (Config.screenWidth >> 1) - text.plainWidth(6), (Config.screenHeight >> 1) - 9);
						game.drawBar((Config.screenHeight >> 1) - 22 + 45, Config.screenWidth >> 2);
						text.drawBold(13, 
								(Config.screenWidth >> 1) - text.boldWidth(13) + (text.plainWidth(6) >> 2) + 8 - 4,
								(Config.screenHeight >> 1) + 40 - 3);
						if (vibrationOption == 1){
							text.drawBold(7, (Config.screenWidth >> 1) + (text.boldWidth(6) >> 1), (Config.screenHeight >> 1) + 40 - 3);
						}

						else if (vibrationOption == 2){
							text.drawBold(8, (Config.screenWidth >> 1) + (text.boldWidth(6) >> 1), (Config.screenHeight >> 1) + 40 - 3);
						}

						if (soundOption == 1){
							text.drawPlain(7, (Config.screenWidth >> 1) + (text.plainWidth(6) >> 1), (Config.screenHeight >> 1) - 9);
						}

						else if (soundOption == 2){
							text.drawPlain(8, (Config.screenWidth >> 1) + (text.plainWidth(6) >> 1), (Config.screenHeight >> 1) - 9);
						}
					}
					
					// Unlike the play lists, dragging here changes the row on every frame, with no
					// scrollCount throttle.
					if (game.hasPointer) {
						if(Input.highlight == 0) {
						if (Config.pointerY < (Config.screenHeight >> 1) - 32) {
							if(Input.dragDirection == 1) {
							selectedIndex--;
							if (selectedIndex < 0)
								selectedIndex = 1;
							}
						}
						if (Config.pointerY> (Config.screenHeight >> 1) - 22 + 45 + 10) {
							if(Input.dragDirection == 2) {
							selectedIndex++;
							if (selectedIndex > 1)
								selectedIndex = 0;
							}
						}
						}
					}
					break;

				// Help: title text 2, then a three-row list of topics 22, 23 and 52, or the open
				// topic.
				case 2: // Help Screen
					game.drawBar(0, Config.screenWidth >> 2);
					text.drawBold(2, (Config.screenWidth >> 1) - (text.boldWidth(2) >> 1), 11);

					if (!itemChosen) {
						GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22 - 47,
								3,  Config.screenWidth >> 2);

						if (helpPage == 0) { // How to Play selected
							game.drawBar((Config.screenHeight >> 1) - 22 - 47, Config.screenWidth >> 2);
							text.drawBold(22, (Config.screenWidth >> 1) - (text.plainWidth(22) >> 1) - 4,
									(Config.screenHeight >> 1) - 41 - 16);
							text.drawPlain(23, (Config.screenWidth >> 1) - (text.plainWidth(23) >> 1), (Config.screenHeight >> 1) - 13);
							text.drawPlain(52, (Config.screenWidth >> 1) - (text.plainWidth(52) >> 1), (Config.screenHeight >> 1) + 40 - 7);
						} else if (helpPage == 1) { // Controls selected
							text.drawPlain(22, (Config.screenWidth >> 1) - (text.plainWidth(22) >> 1), (Config.screenHeight >> 1) - 41 - 16);
							game.drawBar((Config.screenHeight >> 1) - 22 - 47 + 45, Config.screenWidth >> 2);
							text.drawBold(23, (Config.screenWidth >> 1) - (text.plainWidth(23) >> 1) - 4,
									(Config.screenHeight >> 1) - 13);
							text.drawPlain(52, (Config.screenWidth >> 1) - (text.plainWidth(52) >> 1), (Config.screenHeight >> 1) + 40 - 7);
						} else if (helpPage == 2) { // Tips selected
							text.drawPlain(22, (Config.screenWidth >> 1) - (text.plainWidth(22) >> 1), (Config.screenHeight >> 1) - 41 - 16);
							text.drawPlain(23, (Config.screenWidth >> 1) - (text.plainWidth(23) >> 1), (Config.screenHeight >> 1) - 13);
							game.drawBar((Config.screenHeight >> 1) - 22 - 47 + 45 + 45, Config.screenWidth >> 2);
							text.drawBold(52, (Config.screenWidth >> 1) - (text.plainWidth(52) >> 1) - 4,
									(Config.screenHeight >> 1) + 40 - 7);
						}

						// Drag above or below the list cycles helpPage on every frame while no
						// highlight is showing.
						if (game.hasPointer) {
							if(Input.highlight == 0) {
							if (Config.pointerY < (Config.screenHeight >> 1) - 32 - 47) {
								
								if(Input.dragDirection == 1) {
								helpPage--;
								if (helpPage < 0)
									helpPage = 2;
								}
							}
							if (Config.pointerY > (Config.screenHeight >> 1) - 22 - 47 + 45 + 45 + 10) {
								if(Input.dragDirection == 2) {
								helpPage++;
								if (helpPage > 2)
									helpPage = 0;
								}
						}
						}
						}
					} else {
						// Open topic: a row of tiles with border tiles 188 px apart above and
						// below, starting at h/2-94.
						GameScreen.drawTiledRow(game.transition2, (Config.screenHeight >> 1) - 94, 4, Config.screenWidth >> 3);
						for (int i = 0; i < ((Config.screenWidth >> 1) + (Config.screenWidth >> 3)) / 41 + 3; i++) {
							graphics.drawImage(game.borderTile,
									(Config.screenWidth >> 3) + (i * 41), (Config.screenHeight >> 1) - 94, 0);
							graphics.drawImage(game.borderTile,
									(Config.screenWidth >> 3) + (i * 41),
									(Config.screenHeight >> 1) - 94 + 188, 0);
						}
						
						// Controls is drawn as three images with captions. The other topics show
						// scrolled text 47+helpPage.
						if (helpPage == 1) {
							System.out.println("help Height 1111111");
							graphics.drawImage(game.helpImage1, Config.screenWidth >> 2, (Config.screenHeight >> 1) - 94 + 6 + 10 - 3, 0);
							text.drawSmall(21, (Config.screenWidth >> 2) + 50,  (Config.screenHeight >> 1) - 94 + 6 + 10+ 3 + 3);
							graphics.drawImage(game.helpImage2, Config.screenWidth >> 2, (Config.screenHeight >> 1) - 94 + 6 + 70 - 3, 0);
							text.drawSmall(50, (Config.screenWidth >> 2) + 50,  (Config.screenHeight >> 1) - 94 + 6 + 70 + 3 + 3);
							graphics.drawImage(game.helpImage3, Config.screenWidth >> 2, (Config.screenHeight >> 1) - 94 + 6 + 70 + 60 - 3, 0);
							text.drawSmall(51, (Config.screenWidth >> 2) + 50,  (Config.screenHeight >> 1) - 94 + 6 + 70 + 60 + 3 + 3);
						}else{System.out.println("help Height 0000000 or 222222222");
						// Screens wider than 200 px get a 145 px text window, and others 85 px.
						// drawScrolled reports whether scrolling has reached its end, which gates
						// the forward arrow.
						if(Config.screenWidth>200)
						{sliderLocked = text.drawScrolled(47 + helpPage, (Config.screenWidth >> 2) - 30, (Config.screenHeight >> 1) - 94 + 6, ((Config.screenHeight >> 1) - 94 + 6)+145, sliderValue, ((Config.screenWidth >> 1) - 30), ((Config.screenWidth >> 2) - 30));
						sliderMax = text.countLines(47 + helpPage, (Config.screenWidth >> 2) - 30, (Config.screenHeight >> 1) - 94 + 6, ((Config.screenWidth >> 2) - 30));}
						else{
						sliderLocked = text.drawScrolled(47 + helpPage, (Config.screenWidth >> 2) - 30, (Config.screenHeight >> 1) - 94 + 6, ((Config.screenHeight >> 1) - 94 + 6)+85, sliderValue, ((Config.screenWidth >> 1) - 30), ((Config.screenWidth >> 2) - 30));
						sliderMax = text.countLines(47 + helpPage, (Config.screenWidth >> 2) - 30, (Config.screenHeight >> 1) - 94 + 6, ((Config.screenWidth >> 2) - 30));}
						
						// Left Arrow
						if (sliderValue >= 1) {
								graphics.drawRegion(game.buttonSheet, 200, 0,
										50, 50, Sprite.TRANS_ROT90, (Config.screenWidth >> 1) - 4 - 34 - 30,
										(Config.screenHeight >> 1) + 94 + 6, 0);
						}

						// Right Arrow, hidden once the text is scrolled to its end
						if (sliderValue < 1 || !sliderLocked) {
							graphics.drawRegion(game.buttonSheet, 200, 0, 50,
									50, Sprite.TRANS_MIRROR_ROT270, (Config.screenWidth >> 1) + (Config.screenWidth >> 4) + 22,
									(Config.screenHeight >> 1) + 94 + 6, 0);
						}

						// Draw Number
						text.drawNumber(1 + sliderValue / 5, (Config.screenWidth >> 1)
								+ 10, (Config.screenHeight >> 1) + 94 + 22);
						text.drawBold(26, (Config.screenWidth >> 1)
								+ 10, (Config.screenHeight >> 1) + 94 + 22);

						text.drawNumber(sliderMax / 5 + 1, (Config.screenWidth >> 1)
								+ (Config.screenWidth >> 5) + 10 + 15, (Config.screenHeight >> 1) + 94 + 22);
						}
					}
					
					break;
					
				case 3:
					game.drawBar(0, Config.screenWidth >> 2);
					text.drawBold(3, (Config.screenWidth >> 1) - (text.boldWidth(3) >> 1), 13);

						GameScreen.drawTiledRow(game.transition2, (Config.screenHeight >> 1) - 94, 4, Config.screenWidth >> 3);
						// Draw top/bottom border
						for (int i = 0; i < ((Config.screenWidth >> 1) + (Config.screenWidth >> 3)) / 41 + 3; i++) {
							graphics.drawImage(game.borderTile,
									(Config.screenWidth >> 3) + (i * 41), (Config.screenHeight >> 1) - 94, 0);
							graphics.drawImage(game.borderTile,
									(Config.screenWidth >> 3) + (i * 41),
									(Config.screenHeight >> 1) - 94 + 188, 0);
						}
						for (int i = 0; i < 6; i++) {
							text.drawPlain(68 + i, (Config.screenWidth >> 1) - (text.plainWidth(68 + i) >> 1), (Config.screenHeight >> 1) - 94 + 15 - 6 + i * 29);
						}
					
						break;
						
				// Exit prompt: a one-cell frame with bold text 17. Confirming it calls
				// Input.app.exit in activateSelection.
				case 4:

					GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22,
							1, 0);
						text.drawBold(17, (Config.screenWidth >> 1) - (text.boldWidth(17) >> 1) + 10, (Config.screenHeight >> 1) - 11);
					
					break;

				default:
					break;
			}

			// The action button is drawn at bottom right on screens 0, 1 and 4. Its pressed
			// overlay shows while the last press lies in its zone, which starts 60 px from the
			// bottom here.
			if (screenMode == 0 || screenMode == 1 || screenMode == 4) {
				graphics.drawRegion(game.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, Config.screenWidth - 50, Config.screenHeight - 50,
						0);
				if (game.hasPointer && Config.pressX >= Config.screenWidth - 50 && Config.pressX <= Config.screenWidth
						&& Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight) {
					graphics.drawImage(game.pressedOverlay, Config.screenWidth - 50, Config.screenHeight - 52, 0);
				}
			}

			// On help the action button shows only with the topic list. An open text topic shows
			// pressed overlays on the scroll arrows instead, the forward one only while not at the
			// end.
			if (screenMode == 2) {
				if (!itemChosen) {
					graphics.drawRegion(game.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, Config.screenWidth - 50,
							Config.screenHeight - 50, 0);
					if (game.hasPointer && Config.pressX >= Config.screenWidth - 50 && Config.pressX <= Config.screenWidth
							&& Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight) {
						graphics.drawImage(game.pressedOverlay, Config.screenWidth - 50, Config.screenHeight - 52, 0);
					}
				}else {
					if(helpPage != 1) { 
				if (sliderValue >= 1) {
					if (Config.pressX >= (Config.screenWidth >> 1) - 4 - 24 - 50 && Config.pressX <= (Config.screenWidth >> 1) - 4 - 24 - 50+ 60
							&& Config.pressY >= (Config.screenHeight >> 1) + 94 + 6 && Config.pressY <= (Config.screenHeight >> 1) + 94 + 6+ 50) {
						graphics.drawImage(game.pressedOverlay,
								(Config.screenWidth >> 1) - 4 - 34 - 30, (Config.screenHeight >> 1) + 94 + 6, 0);
					}
				}
				if (!sliderLocked) {

					if (Config.pressX >= (Config.screenWidth >> 1) + (Config.screenWidth >> 5) + 12 && Config.pressX <= (Config.screenWidth >> 1) + (Config.screenWidth >> 5) + 12 + 70
							&& Config.pressY >= (Config.screenHeight >> 1) + 94 + 6 && Config.pressY <= (Config.screenHeight >> 1) + 94 + 6 + 50) {
						graphics.drawImage(game.pressedOverlay,
								(Config.screenWidth >> 1) + (Config.screenWidth >> 4) + 22, (Config.screenHeight >> 1) + 94 + 6, 0);
					}

				}
				}		
				}
			}
			
			// The back button is drawn except on menuStep 4.
			if (menuStep != 4) {
				graphics.drawRegion(game.buttonSheet, 100, 0, 50, 50, Sprite.TRANS_NONE, 0, Config.screenHeight-50, 0);
				if (game.hasPointer && Config.pressX >= 0 && Config.pressX <= 50 && Config.pressY >= Config.screenHeight - 52
						&& Config.pressY <= Config.screenHeight) {
					graphics.drawImage(game.pressedOverlay, 0, Config.screenHeight-52, 0);
				}
			}
		}

		
		// The exit runs at the very end of paint, after this frame is drawn. releaseAssets must
		// come before Input.setMode(2). processInput and renderFrame stop touching world once
		// exitPending is set, because releaseAssets nulls it.
		if (exitPending) {
			releaseAssets();
			Input.setMode(2);
			}
	}

	// Syncs the stage index and the map view with the current game mode (tall screens)
	private static void applyScrollLarge() {
		  // In stage select, stageIndex drives the map: stage k sets GameScreen2.mode to k+2, so
		  // stage 3 gives mode 5. Stages 4 and 5 also place the cursor. A stageIndex outside 0..5
		  // changes nothing.
		  if (game.stageSelect) {
	            if (game.stageIndex == 0) {
	                game.viewX = 100;
	                game.scrollY = 0;
	                GameScreen2.mode = 2;
	                
	            } else if (game.stageIndex == 1) {
	                game.viewX = 100;
	                game.scrollY = 0;
	                GameScreen2.mode = 3;
	            } else if (game.stageIndex == 2) {
	                game.viewX = 300;
	                game.scrollY = 0;
	                GameScreen2.mode = 4;
	            } else if (game.stageIndex == 3) {
	                game.viewX = 370;
	                game.scrollY = 0;
	                GameScreen2.mode = 5;
	            } else if (game.stageIndex == 4) {
	                game.viewX = 370;
	                game.scrollY = -70;
	                game.cursorX = 61;
	                game.cursorY = -179;
	                GameScreen2.mode = 6;
	            } else if (game.stageIndex == 5) {
	                game.viewX = 370;
	                game.scrollY = -70;
	                game.cursorX = 85;
	                game.cursorY = -187;
	                GameScreen2.mode = 7;
	            }
	        } else {
	            // Mode 2 puts the cursor and view at the origin. Each later mode carries its own
	            // offsets.
	            if (GameScreen2.mode == 2) {
	                game.stageIndex = 0;
	                game.cursorX = 0;
	                game.cursorY = 0;
	                game.viewX = 0;
	                game.scrollY = 0;
	            } else if (GameScreen2.mode == 3) {
	                game.stageIndex = 1;
	                game.cursorX = 14;
	                game.cursorY = 1;
	                game.viewX = 100;
	                game.scrollY = 0;
	            } else if (GameScreen2.mode == 4) {
	                game.stageIndex = 2;
	                game.cursorX = 98;
	                game.cursorY = -109;
	                game.viewX = 100;
	                game.scrollY = 0;
	            } else if (GameScreen2.mode == 5) {
	                game.stageIndex = 3;
	                game.cursorX = -11;
	                game.cursorY = -134;
	                game.viewX = 300;
	                game.scrollY = 0;
	            } else if (GameScreen2.mode == 6) {
	                game.stageIndex = 4;
	                game.cursorX = 76;
	                game.cursorY = -14;
	                game.viewX = 370;
	                game.scrollY = 0;
	            } else if (GameScreen2.mode == 7) {
	                game.stageIndex = 5;
	                game.cursorX = 61;
	                game.cursorY = -179;
	                game.viewX = 370;
	                game.scrollY = -70;
	            }
	        }
	}
	
	// Same as applyScrollLarge, with the offsets for small screens
	private static void applyScrollSmall() {
		// Same stageIndex to mode mapping as on tall screens. The view moves less, at most 160,
		// and scrollY stays 0 for every stage.
		if (game.stageSelect) {
            if (game.stageIndex == 0) {
                game.viewX = 50;
                game.scrollY = 0;
                GameScreen2.mode = 2;
            } else if (game.stageIndex == 1) {
                game.viewX = 100;
                game.scrollY = 0;
                GameScreen2.mode = 3;
            } else if (game.stageIndex == 2) {
                game.viewX = 160;
                game.scrollY = 0;
                GameScreen2.mode = 4;
            } else if (game.stageIndex == 3) {
                game.viewX = 160;
                game.scrollY = 0;
                GameScreen2.mode = 5;
            } else if (game.stageIndex == 4) {
                game.viewX = 160;
                game.scrollY = 0;
                game.cursorX = 93;
                game.cursorY = -103;
                GameScreen2.mode = 6;
            } else if (game.stageIndex == 5) {
                game.viewX = 160;
                game.scrollY = 0;
                game.cursorX = 102;
                game.cursorY = -112;
                GameScreen2.mode = 7;
            }
        } else {
            // Reverse mapping with smaller cursor offsets. scrollY is 0 for every mode here.
            if (GameScreen2.mode == 2) {
                game.stageIndex = 0;
                game.cursorX = 0;
                game.cursorY = 0;
                game.viewX = 0;
                game.scrollY = 0;
            } else if (GameScreen2.mode == 3) {
                game.stageIndex = 1;
                game.cursorX = 20;
                game.cursorY = -7;
                game.viewX = 50;
                game.scrollY = 0;
            } else if (GameScreen2.mode == 4) {
                game.stageIndex = 2;
                game.cursorX = 2;
                game.cursorY = -67;
                game.viewX = 100;
                game.scrollY = 0;
            } else if (GameScreen2.mode == 5) {
                game.stageIndex = 3;
                game.cursorX = 0;
                game.cursorY = -67;
                game.viewX = 160;
                game.scrollY = 0;
            } else if (GameScreen2.mode == 6) {
                game.stageIndex = 4;
                game.cursorX = 87;
                game.cursorY = -18;
                game.viewX = 160;
                game.scrollY = 0;
            } else if (GameScreen2.mode == 7) {
                game.stageIndex = 5;
                game.cursorX = 93;
                game.cursorY = -103;
                game.viewX = 160;
                game.scrollY = 0;
            }
        }
	}
	
	/**
	 * Confirms the current choice in phase 1. Outside stage select, menuStep runs 1→2 or 1→3, then
	 * 2→5 once game.animDone is set, and 3→4. In stage select, subState runs 0→1 or 0→2, then 1→3.
	 * Steps 0, 4 and 5, and subState 3, end the menu by setting exitPending.
	 */
	private void activateSelection() {

		if (phase == 1) {
			if (screenMode == 0) {
				if (!game.stageSelect) {
					 // These steps end the menu on the next paint. The flow holds no other state
					 // for them.
					 if (menuStep == 0 || menuStep == 4 ||menuStep == 5) { 
						exitPending = true; 
					 } else 
						if (menuStep == 1) {
						if (selectedIndex == 0) {
							menuStep = 2;
							// Loads stage-3 assets only when the water layer is not present yet.
							if (game.waterLayer == null) {
								game.loadStage = 3;
								game.loadStageAssets();
								}
						} else {
							menuStep = 3; 
							// panelLines is the number of lines text 27 wraps to at half of
							// the width. paint sizes the panel from it at 29 px per line.
							panelLines = text.countPlainLines(27, Config.screenWidth >> 2, (Config.screenHeight >> 1) - text.countPlainLines(27, (Config.screenWidth >> 2), (Config.screenHeight >> 1) - 55, (Config.screenWidth >> 2)) * 29 >> 1, Config.screenWidth >> 2);
							// A bar height of 75 is used for the panel steps, and 100 is restored
							// for the list steps.
							game.barHeight = 75;
							}
						} else if (menuStep == 2 && game.animDone) { 
						
							// Moves from the map to the stage panel only after game.animDone is
							// set. Before that a confirm on step 2 does nothing.
							menuStep = 5; 
							pendingSwitch = true; 
					      panelLines = text.countPlainLines(27, Config.screenWidth >> 2, (Config.screenHeight >> 1) - text.countPlainLines(27, (Config.screenWidth >> 2), (Config.screenHeight >> 1) - 55, (Config.screenWidth >> 2)) * 29 >> 1, Config.screenWidth >> 2);
							 game.barHeight = 75;
						} else if (menuStep == 3) { 
							// Starting a new game resets the scene and game flags, sets
							// GameScreen2.mode to 1 and stageIndex to 0, and syncs the map before
							// the next briefing.
							menuStep = 4 ;
							ImageUtil.scene.reset();
							game.showHint = true;
							game.resetPending = false;
							game.isActive = false;
							GameScreen2.mode = 1;
							game.initState = 0;
							game.stageIndex = 0 ;
							if(Config.screenHeight > 220) {
								applyScrollLarge();
							}else {
								applyScrollSmall();
							}
							game.barHeight = 100;	  }
					}
				 else {
					// Confirming the stage panel sets the exit flag and prepares the game to run.
					// It loads stage-1 assets when the portraits are missing.
					if (subState == 3) {
				        exitPending = true;
				        game.showHint = false;
						game.mapMode = false;
						game.resetPending = true;
						game.isActive = true;
						if(game.portraits == null) {
							game.loadStage = 1;
							game.loadStageAssets();
						}
						game.menuLocked = true;
					}
					else if (subState == 2) {
						// Starting over clears stageSelect, resumeState and the cursor, reloads the stage
						// assets if the portraits are missing, and puts the map back at stage 0.
						menuStep = 0;
						game.menuLocked = false;
						game.stageSelect = false;
						game.resumeState = 0;
						ImageUtil.scene.reset();
						if(game.portraits == null) {
							game.loadStage = 1;
							game.loadStageAssets();
						}
						game.cursorX = 0;
						game.cursorY = 0;
						game.viewX = 0;
						game.scrollY = 0;
						game.initState = 0;
						game.showHint = true;
						game.resetPending = false;
						game.isActive = false;
						GameScreen2.mode = 1;
						game.stageIndex = 0 ;
						if(Config.screenHeight > 220) {
							applyScrollLarge();
						}else {
							applyScrollSmall();
						}
						game.barHeight = 100;

					}
					else if (subState == 1) {
						subState = 3;
				        // This stores the plain line count; paint draws the (panelLines + 2) panel
				        // for subState 3.
				        panelLines = text.countPlainLines(62 + game.stageIndex, 20, (Config.screenHeight >> 1) - text.countPlainLines(62 + game.stageIndex, (Config.screenWidth >> 2), (Config.screenHeight >> 1) - 55, (Config.screenWidth >> 2)) * 29 >> 1, 
				        		Config.screenWidth >> 2);
						}
					else if (subState == 0) {
						 // Row 0 opens the stage map, loading stage-3 assets if needed. Row 1
						 // opens the text-27 info panel.
						 if (selectedIndex == 0) { 
							 subState = 1; 
							 if(game.waterLayer == null) {
							 game.loadStage = 3;
							 game.loadStageAssets(); 
							 } }
						 else { 
							 subState = 2; 
					         panelLines = text.countPlainLines(27, Config.screenWidth >> 2, (Config.screenHeight >> 1) - text.countPlainLines(27, (Config.screenWidth >> 2), (Config.screenHeight >> 1) - 55, (Config.screenWidth >> 2)) * 29 >> 1, Config.screenWidth >> 2); } }
						 } }
			// Settings confirm flips the selected row, the same way the row tap and key 16 do.
			if (screenMode == 1) {
				if (selectedIndex == 0) {
					if (soundOption == 1) {
						soundOption = 2;
						if (Config.soundOn) {
							Config.soundPlayer.stop();
							Config.soundOn = false;
							game.soundState = 2;
						}
					} else {
						soundOption = 1;
						if (!Config.soundOn) {
							Config.soundOn = true;
							Config.soundPlayer.load();
							Config.soundPlayer.play();
							game.soundState = 1;
						}
					}
				} else {
					if (vibrationOption == 2) {
						if (!MainMIDlet.vibrationOn) {
							vibrationOption = 1;
							MainMIDlet.vibrationOn = true;
							MainMIDlet.vibrate();
							game.vibrateState = 1;
						}
					} else {
						if (MainMIDlet.vibrationOn) {
							vibrationOption = 2;
							MainMIDlet.vibrationOn = false;
							game.vibrateState = 2;
						}
					}
				}
			} else if (screenMode == 4) {
				// Confirming the exit prompt calls the app's exit.
				Input.app.exit();
			}
			else if (screenMode == 2) {
				// Confirming on help opens the highlighted topic.
				itemChosen = true;
			}
		}
	}

	@Override
	public final void onEnter() {
	}
		

	@Override
	public final void onExit() {
	}

	

	@Override
	public final void releaseAssets() {
		panelImage = null;
		arrowImage = null;
		tileImage = null;

		   world.meshes = null;
		   world.textures = null;
		   world.appearances = null;
		   world.vertexData = null;
		   world.transforms = null;
		   world.sprites = null;
		   world.animations = null;
		   GameWorld.objectCount = 0;
		   world.frameCount = 0;
		   world.root = null;
		   world = null;
		  
		   ImageUtil.release(3);
		   ImageUtil.release(4);
		   System.gc();
	}

	@Override
	public final void handleKey(int key) {

	}

	/**
	 * Draws the briefing: scrolling text 61 from y h/4 + h/16 (100 on a 320 px screen) under a
	 * title bar with text 55 and the number 1 beside it.
	 */
	private static void drawBriefing() {
		// Screens taller than 250 px pass a window height of 100 instead of 82.
		if(Config.screenHeight > 250) {
		game.drawScrollingText(61, (Config.screenHeight >> 2) + (Config.screenHeight >>4), 100, 1, 1);}
		else{game.drawScrollingText(61, (Config.screenHeight >> 2) + (Config.screenHeight >>4), 82, 1, 1);}
		
		game.drawBar(0, Config.screenWidth >> 2);
	      text.drawBold(55, (Config.screenWidth >> 1) - (text.plainWidth(55) >> 1), 12);
	      text.drawNumber(1, (Config.screenWidth >> 1) + (text.plainWidth(55) >> 1) + 15, 12);
	}
}
