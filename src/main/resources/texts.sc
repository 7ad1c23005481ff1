cmd.close: Close
menu.continue: Continue
menu.new_game: New game
menu.options: Options
menu.high_scores: High scores
menu.instructions: Instructions
menu.about: About
menu.exit: Exit
instructions.title: Instructions
instructions.text: Arrows move. FIRE lays a bomb: its blast destroys bricks, reveals what they hide and hurts enemies, and you too. Pick up items to grow stronger. Switches open doors; the key opens the exit. Reach the open exit before the time runs out. * shows or hides the status bar, # pauses, FIRE closes a text, the soft keys return to the menu.
about.title: About
about.text: A bomb-laying maze game for MIDP 2.0 phones.
options.title: Options
level: Start level
high_scores.title: High scores
