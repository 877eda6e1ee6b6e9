import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * 53 is the character code of '5', the value MIDP uses for the numeric 5 key.
     */
    public static final byte KEY_5 = 53;  

	byte[] buffer2;
	GameState2 game;
	byte bagIndex;
	
	
	String[][] itemNames;  //道具名称display名称
    String[][] dialogText;
	 
	 static byte flag2;
	 byte[] cacheBytes;
	

    // Runs the entry script of the current scene.
    public void handleState() {
        // Each case is a scene's entry script, chosen by game.scene. Scenes with inner switches on
        // game.step run one stage per call and advance step. The others reset step to 0 and mark
        // the scene in game.visited, so game.scene must be a valid visited index.
        switch (game.scene) {
	        case 0: 
	        	setMode((byte)11); game.busy=false;
        		// Clearing only when set leaves the same result as an unconditional false; the
        		// player stops before the scene runs.
        		if(GameState2.player.moving) GameState2.player.moving=false;
				game.step=0; game.visited[game.scene]=1;
		    	
        		game.addGroup(GameState2.GROUP_SCENE0);
        		cacheBytes[2]=1;
        		cacheBytes[4]=1;
        		cacheBytes[5]=1;
        		cacheBytes[6]=1;
         		break;
         	case 1:
         		switch(game.step) { 
         		case 0:
        			setMode((byte)11); game.busy=false;
               		if(GameState2.player.moving) GameState2.player.moving=false;
               		game.step++;
     	    	// Stage 0 freezes alive faction-1 actors and forces them to draw. The stage 1 call
     	    	// that follows unfreezes every alive actor.
     	    	for(int i=0; i<game.actors.length; i++){
            		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
            			  game.actors[i].frozen=true;
            			  game.actors[i].forceDraw=true;
            		  }
            		}
        			game.addGroup(GameState2.GROUP_SCENE1);
        			break;
        		case 1:       		            
               		setMode((byte)11); game.busy=false;
			        game.step++;
				    for(int i=0; i<game.actors.length; i++){
	        		  if(game.actors[i].alive==1){ 
	        			  // Only actor slot 3 gets an effect, placed at its own position and using
	        			  // the player's facing. All alive actors are then released from the
	        			  // freeze set in step 0.
	        			  if(i==3) GameState2.addEffect(game.actors[i].posX,game.actors[i].posY,GameState2.player.facing, 1);
	        			  game.actors[i].controllable=false;
	        			  game.actors[i].forceDraw=true;
	        			  game.actors[i].setAction((byte)1);
	        			  game.actors[i].frozen=false;
	        		  } 
	        		}
			        game.removeGroup(GameState2.GROUP_SCENE1);
         			break;
         		}
        		break;
         	case 2:
        		setMode((byte)11); game.busy=false;
		        if(GameState2.player.moving) GameState2.player.moving=false;
				game.step=0; game.visited[game.scene]=1;
         		// The old group is removed before the new one is added. Scene 4 later removes
         		// GROUP_SCENE2, so the two scenes' groups never both stay active.
         		game.removeGroup(GameState2.GROUP_SCENE2_OLD);
		         game.addGroup(GameState2.GROUP_SCENE2);
		         cacheBytes[0]=1;
         		break;
         	case 3: 
         		switch(game.step) {
         		case 0:
        			setMode((byte)11); game.busy=false; 
               		if(GameState2.player.moving) GameState2.player.moving=false;
			        game.step++;
			    	for(int i=0; i<game.actors.length; i++){
	        		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
	        			  game.actors[i].frozen=true;
	        			  game.actors[i].forceDraw=true;
	        		  }
	        		}
			    	game.addGroup(GameState2.GROUP_SCENE3);
        			break;
        		case 1:       		            
               		setMode((byte)12);
            		// Mode 12 always comes with STATE_EVENT, an eventId and eventShown=false.
            		// Leaving eventShown true would let the event switch without the new event
            		// being shown.
            		game.state=GameState2.STATE_EVENT;
            		game.eventId=5;
            		game.eventShown=false;
               		game.busy=false;
			        game.step=0; game.visited[game.scene]=1;
        			game.removeGroup(GameState2.GROUP_SCENE3);         		
        			break;
         		}
        		break;
         	case 4: 
        		setMode((byte)11);
		        if(GameState2.player.moving) GameState2.player.moving=false;
		        game.busy=false;
		        game.visited[game.scene]=1;
			    // Scenes 4, 9, 13 and 15 also restart game.tick from 0 on entry.
			    game.step=0; game.tick=0;
		        game.removeGroup(GameState2.GROUP_SCENE2);
		        for(int i=0; i<GameState2.player.items.length; i++){
			         // Rows with column 1 and column 2 both 1 have their column 0 zeroed and are
			         // compacted away. updateItems then receives the recounted row total, not the
			         // old length.
			         if(GameState2.player.items[i][1]==1 && GameState2.player.items[i][2]==1){
			        	 GameState2.player.items[i][0]=0; 
			        	 compactItemRows();
			        	 game.updateItems(GameState2.countRows(GameState2.player.items), GameState2.player.items, (byte)0, (byte)1);
			        	 if(game.altMode) GameState2.pushEvent(0,0,(byte)8,0,0,1,0);
			        	 else GameState2.pushEvent(0,0,(byte)8,0,0,1,0);
			         }
			        } 
			        GameState2.pushEvent(0,0,(byte)10,0,0,0,0);
			        GameState2.player.flags[2]=1;
        		break;
         	case 5: 
        		setMode((byte)11);
         		if(GameState2.player.moving) GameState2.player.moving=false;
		        game.busy=false;
		        game.step=0; game.visited[game.scene]=1;
        		break;
         	case 6:
        		setMode((byte)12);
            		game.state=GameState2.STATE_EVENT;
            		game.eventId=0;
            		game.eventShown=false;
			        game.step=0; game.visited[game.scene]=1;
         		break;
         	case 7:
        		setMode((byte)11);
         		if(GameState2.player.moving) GameState2.player.moving=false;
		       game.busy=false;
			   game.step=0; game.visited[game.scene]=1;
	           for(int i=0; i<game.actors.length; i++){
	        		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
	        			  game.actors[i].frozen=true;
	        			  game.actors[i].forceDraw=true;
	        		  }
	        		}
            	game.addGroup(GameState2.GROUP_SCENE7);
         		break;
         	case 8:
        		setMode((byte)12);
            		game.state=GameState2.STATE_EVENT;
            		game.eventId=5;
            		game.eventShown=false;
               		game.busy=false;
			        game.step=0; game.visited[game.scene]=1;
         		break;
         	case 9:
        		setMode((byte)11);
		       game.busy=false;
			   game.step=0; game.visited[game.scene]=1;
			   game.tick=0;
         		break;
         	case 10:
        		setMode((byte)11);
      		    game.busy=false;
       		    if(GameState2.player.moving) GameState2.player.moving=false;
			    game.step=0; game.visited[game.scene]=1;
			    game.addGroup(GameState2.GROUP_SCENE10);
			    cacheBytes[8]=1;
        		break;
         	case 11:
        		setMode((byte)11);
		       game.busy=false;
      		   if(GameState2.player.moving) GameState2.player.moving=false;
			   game.step=0; game.visited[game.scene]=1;
	        for(int i=0; i<game.actors.length; i++){
        		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
        			  game.actors[i].frozen=true;
        			  game.actors[i].forceDraw=true;
        		  }
        		}
  			    game.addGroup(GameState2.GROUP_SCENE11);
         		break;
         	case 12:
        		setMode((byte)12);
            		game.state=GameState2.STATE_EVENT;
            		game.eventId=18;
            		game.eventShown=false;
               		game.busy=false;
      		    if(GameState2.player.moving) GameState2.player.moving=false;
			        game.step=0; game.visited[game.scene]=1;
			    	cacheBytes[11]=1;
       		break;
         	case 13:
        		setMode((byte)11);
		        game.busy=false;
			   game.step=0; game.visited[game.scene]=1;
			   game.tick=0;
         		break;
         	case 14:
        		setMode((byte)12);
        		game.state=GameState2.STATE_EVENT;
        		game.eventId=5;
        		game.eventShown=false;
           		game.busy=false;
		        game.step=0; game.visited[game.scene]=1;
        		// Drops the group added on entering scene 10.
        		game.removeGroup(GameState2.GROUP_SCENE10);
       		break;
         	case 15:
        		setMode((byte)11);
		        game.busy=false; 
			    game.step=0; game.visited[game.scene]=1;
			    game.tick=0;  
         		break;
         	case 16:
        		setMode((byte)11);
		        game.busy=false;
          	    if(GameState2.player.moving) GameState2.player.moving=false;
			     game.step=0; game.visited[game.scene]=1;
      	       game.addGroup(GameState2.GROUP_SCENE16);
      	      for(int i=0; i<game.actors.length; i++){
    		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
    			  game.actors[i].frozen=true;
    			  game.actors[i].forceDraw=true;
    		  }
    		}    
         		break;
         	case 17:
        		setMode((byte)12);
            		game.state=GameState2.STATE_EVENT;
            		game.eventId=21;
            		game.eventShown=false;
               		game.busy=false;
			        game.step=0; game.visited[game.scene]=1;
			    	cacheBytes[13]=1;
       		break;
     	      case 18:
        		setMode((byte)11);
        	    game.busy=false;
         	    if(GameState2.player.moving) GameState2.player.moving=false;
        		game.step=0; game.visited[game.scene]=1;
        		game.addGroup(GameState2.GROUP_SCENE18);
        		break;
     	      case 19:
        		setMode((byte)11);
            	    game.busy=false;
         	        if(GameState2.player.moving) GameState2.player.moving=false;
        		game.step=0; game.visited[game.scene]=1;
        		break;
         	case 20:
        		setMode((byte)11);
        		game.busy=false;
            if(GameState2.player.moving) GameState2.player.moving=false;
  			game.step=0; game.visited[game.scene]=1;
  			game.removeGroup(GameState2.GROUP_SCENE20_OLD);
  		    for(int i=0; i<GameState2.player.items.length; i++){
		         // Same sweep as scene 4 but for rows whose column 2 is 0. Only compaction
		         // follows; no updateItems call is made here.
		         if(GameState2.player.items[i][1]==1 && GameState2.player.items[i][2]==0){
		        	 GameState2.player.items[i][0]=0; 
		        	 compactItemRows();
		         }
		        } 
		        GameState2.pushEvent(0,0,(byte)10,0,0,0,1);
		        GameState2.player.flags[3]=1;
        		game.addGroup(GameState2.GROUP_SCENE20);

         		break; 
         	case 21:
        		setMode((byte)11);
        		game.busy=false;
            if(GameState2.player.moving) GameState2.player.moving=false;
  			game.step=0; game.visited[game.scene]=1;
  			    // Drops the group added on entering scene 20, pairing that add with this remove.
  			    game.removeGroup(GameState2.GROUP_SCENE20);
        		game.addGroup(GameState2.GROUP_SCENE21);

			     cacheBytes[9]=1;
			     cacheBytes[1]=1;
         		break;
         	case 22:
        		setMode((byte)11);
                if(GameState2.player.moving) GameState2.player.moving=false; 
                game.busy=false;
        		game.step=0; game.visited[game.scene]=1;
        		game.addGroup(GameState2.GROUP_SCENE22);
                for(int i=0; i<game.actors.length; i++){
      		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
      			  game.actors[i].frozen=true;
      			  game.actors[i].forceDraw=true;
      		  }
      		}
         		break;
         	case 23:	        	
        		// Indexes actor slot 1 directly, so the actor array must hold at least two entries
        		// when scene 23 starts.
        		game.actors[1].setAction((byte)5); 
        		setMode((byte)12);
             		game.state=GameState2.STATE_EVENT;
             		game.eventId=14;
             		game.eventShown=false;
                	game.busy=false;
                    if(GameState2.player.moving) GameState2.player.moving=false; 
        			game.step=0; game.visited[game.scene]=1;
        		break;
         	case 24:
        		setMode((byte)11);
      		    game.busy=false;
                (GameState2.player).moving=false; 
    			game.step=0; game.visited[game.scene]=1;
         		break;
         	case 25:
        		setMode((byte)12);
                	game.state=GameState2.STATE_EVENT;
                	game.eventId=19;
                	game.eventShown=false;
               		game.busy=false;
			    game.step=0; game.visited[game.scene]=1;
			    cacheBytes[12]=1;
       		break;        		 
         	case 26:
         		switch(game.step) {
         		case 0:
         			setMode((byte)11);
      		  	    game.busy=false;
      		  	    game.step++;
             	    game.removeGroup(GameState2.GROUP_SCENE22);
            	    // The spawn point is 20 left of actor 0, at a fixed y of 287. This needs actor
            	    // slot 0 to exist.
            	    GameState2.spawnAt(game.actors[0].posX-20, 287,0, 6, 2);
            	    
            	    for(int i=0; i<game.actors.length; i++){
              		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
      					game.actors[i].controllable=false;
      	                game.actors[i].forceDraw=true; 
      	                game.actors[i].setAction((byte)1);
              		  }
              		}
         			break;
         		}
        		
        		break;
         	case 27:
        		setMode((byte)11); 
      		    game.busy=false;
              (GameState2.player).moving=false; 
    			game.step=0; game.visited[game.scene]=1;
    			game.removeGroup(GameState2.GROUP_SCENE27_OLD);

    			// Removes the group scene 21 added before adding this scene's group.
    			game.removeGroup(GameState2.GROUP_SCENE21);
    	          game.addGroup(GameState2.GROUP_SCENE27);
  		    	    for(int i=0; i<game.actors.length; i++){
  					if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
  						game.actors[i].frozen=true;
  		                game.actors[i].forceDraw=true;
  					}
  				  }
           		break;
         	case 28:
        		setMode((byte)12);
             		game.state=GameState2.STATE_EVENT;
             		game.eventId=16;
             		game.eventShown=false;
                	game.busy=false;
         		game.step=0; game.visited[game.scene]=1; 
         		cacheBytes[10]=1;
        		break;
         	case 29:
        		setMode((byte)11);
      		    game.busy=false;
               (GameState2.player).moving=false;
			    game.step=0; game.visited[game.scene]=1;
			    game.addGroup(GameState2.GROUP_SCENE29);
	            for(int i=0; i<game.actors.length; i++){
	      		  if(game.actors[i].alive==1 && game.actors[i].faction==1){ 
	      			  game.actors[i].frozen=true;
	      			  game.actors[i].forceDraw=true;
	      		  }
	      		}
				break;
         	case 30:
        		setMode((byte)12);
             		game.state=GameState2.STATE_EVENT;
             		game.eventId=17;
             		game.eventShown=false;
                	game.busy=false;
			        game.step=0; game.visited[game.scene]=1;
         	break;
         	case 31:
        		setMode((byte)12);
          		// Moves straight to scene 32 without marking 31 as visited. No case here handles
          		// 32, so a later call for it does nothing.
          		game.scene=32; 
         	break; 
         	   }
    }
    
    public void drawItem(int rsY, int rsX) {
        DrawQueue.drawImage(20, 0, 50, 20, (byte)0,10);
        updateAnimation();
        // findHotspot is called again for each use. The index must not change within one draw, and
        // -1 means no hotspot, so no label is drawn.
        if(findHotspot()!=-1) {
	            DrawQueue.drawImage(67, rsY, rsX-15, 20, (byte)0,13);
	            String s = itemNames[findHotspot()][0];
	            if(cacheBytes[findHotspot()]==0)
        			s = s+"(未开通)";
        		// The label is drawn 120 and 30 past the given coordinates, in white.
        		DrawQueue.drawString((byte)4, s, rsY + 120, rsX +30, 33, 0xffffff,14);           
        }
    }
	 
}
