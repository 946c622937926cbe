/*
 * Loads sound packs from server text and tracks one chosen sound for each of four parts (0 to 3:
 * Drums, Bass, Rhythm, Lead). reload passes pendingData to parseServerData, which fills packNames
 * together with the parallel per-pack arrays and the partSounds table, so the other instance
 * methods expect a reload first. Each part keeps its own pack index and level, and setPartLevel
 * turns a level into the selected sound name. Selections come from picking a pack, stepping
 * through a pack group, randomizing, or matching typed sound names in applySelection.
 * getSelectionUrl then builds a request URL from the chosen names and the tempo.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import tm.Resources;

public final class PackManager 
{
    public static short baseTempo;
    public static int slowTempo;
    public static int fastTempo;
    public static int fastestTempo;
    
    public static final Object lock=new Object();    
    
    /**
     * Set to true after every reload, even when parsing failed and only an error message was
     * shown.
     */
    public static boolean loaded=false;  
    
    // Class Instances
    private Resources app;   
     
    // Public Variables
    public String pendingData=null;  // The actual encoded pack data from the server
 
    // Pack Names List
    // partSounds - Array of Array of Array of Strings Holding the pack/part/sound matrix
    // selectedNames - Keeps track of what you have selected
    private Vector packNames=new Vector();    
    
    /**
     * Index of the part that the "current" getters and setters act on; nextInGroup and
     * previousInGroup repoint only this part's pack.
     */
    public int currentPart = 0;            
    public String[] selectedNames; 
    private String[] pendingNames = new String[4];
    /**
     * Level 0 means the part has no sound, and level n selects sound n-1 of the part's pack, as
     * setPartLevel applies it.
     */
    private int[] partLevels = new int[4];
    /**
     * Pack index per part; parts can point at different packs, which buildRequestUrl uses to
     * decide cacheability.
     */
    private int[] partPackIndex = new int[4];
    /**
     * Indexed [pack][part][sound], with four parts per pack; the length of each sound row comes
     * from the tab-separated fields of its line.
     */
    private String[][][] partSounds = null;    
    /**
     * This array and the four below are parallel, one entry per pack, and are reallocated on every
     * parse.
     */
    private int[] packTempos = null;
    private int[] packGroups = null;
    private boolean[] packEnabled = null;
    private int[] packLimits = null;
    private int[] packMaxLevels = null;
    
    private static final String[] partLabels = {"Drums","Bass","Rhythm","Lead"};
    
    public int tempo;
    
    
    
    static {
        baseTempo = (short)480;
        // With a base of 480 the integer arithmetic gives slow 360, fast 600 and fastest 720;
        // toggleTempo and applyTempoKey compare tempo against these exact values.
        slowTempo = (baseTempo * 75) / 100;
        fastTempo = (baseTempo * 125) / 100;
        fastestTempo = (baseTempo * 150) / 100;
    }
    
    
    public PackManager(Resources app)
    {
          this.app = app;
          selectedNames = new String[4];
          for(int i=0;i<4;i++)
               partLevels[i]=0;         
    }    
    
    /**
     * Clears the names before parsing, so after a failed or empty parse, lookups by pack index may
     * not line up with the arrays.
     */
    public final void reload() {
        try {
            packNames.removeAllElements();
            parseServerData();
        } catch(Exception e) {
            app.showMessage("Error loading packs");
        }   
        loaded = true;
    }    
    
    /**
     * A linear scan on exact name equality; when no name matches, nothing changes.
     */
    public final void selectPackByName(String packName) throws IOException {
        for(int i=0;i<packNames.size();i++)  
            if(((String)packNames.elementAt(i)).equals(packName)) {
                selectPack(i);
                return;
            }
    }
    
    private int packIndex=0;
    public final void selectPack(int idx) throws IOException {

        // An index past the end is clamped to the last pack, so selectPack(99) with 3 packs
        // selects pack 2.
        if(idx>=packNames.size())
            idx=packNames.size()-1;
        
        packIndex = idx;            
        // For a negative index the parts, the tempo and packIndex use a random pack.
        if(idx < 0)
            packIndex = idx = Util.randomInt(packNames.size());
        
        // This moves all four parts to the pack but leaves their levels and selected names
        // unchanged.
        setPartPack(0,idx);
        setPartPack(1,idx);
        setPartPack(2,idx);
        setPartPack(3,idx);

        // Resets the tempo to the pack's own tempo, which is baseTempo when the header line had no
        // tempo field.
        tempo = packTempos[idx];
        
        currentPart=0;
    }
    
    /**
     * Names of the form "Group: Name" build a two-level menu, and substring(idx+2) drops the colon
     * plus the single character after it. With names A, "G: x", "G: y" and "H: z", a null prefix
     * yields [A, G, H] and the prefix G yields [x, y].
     */
    public final String[] getSubItems(String prefix) {
        
        String[] names = new String[packNames.size()];
        int packCount = 0;
        
        for(int m=0;m<packNames.size();m++) {
            
            String s = (String)packNames.elementAt(m);
            int idx = s.indexOf(':');
            // Names without a colon, or with one at position 0, count as ungrouped and appear only
            // in the top-level list.
            if ( idx <= 0 ) {
                if(prefix == null)
                    names[packCount++] = s;
                
                continue; 
            }    
            
            String newGroup = s.substring(0,idx);     
            
            if(prefix == null) {
                // A group is merged only with the entry just before it, so a group split by
                // another name appears twice.
                if(packCount == 0 || !names[packCount-1].equals(newGroup))
                    names[packCount++] = newGroup;
            } else { 
                if(prefix.equals(newGroup))
                    names[packCount++] = s.substring(idx+2);
            }
            
                     
        }    
        
        // Returns null, not an empty array, when nothing matches.
        if(packCount==0)
            return null;
        
        String[] finalList = new String[packCount];
        for(int m=0;m<packCount;m++) {     
            finalList[m] = names[m];
        }            
        
        return finalList;
    }    
    
    public final String getCurrentPackName() {
        // Uses the current part's pack, which can differ from packIndex.
        return (String)packNames.elementAt(partPackIndex[currentPart]);
    }
    
    public final boolean isPackEnabled() {        
        return packEnabled[packIndex];
    }
    
    // Not locked only when the pack has a max level that the user's level reaches
    private boolean isPackLocked(int packIdx) {
        // Example: a max level of 3 with user level 5 is unlocked, while the default of -1, used
        // when the header has fewer than six fields, is always locked.
        int userLevel = app.getUserLevel();
        
        if(packMaxLevels[packIdx] >= 0 &&
           packMaxLevels[packIdx] <= userLevel )
           return false;
        
        return true;        
    }
    
    public final boolean isCurrentLocked() {
        return isPackLocked(packIndex);
    }
    
    public final int getCurrentLimit() {
        return packLimits[packIndex];
    }
    
    /**
     * Walks the packs in a circle starting after packIndex and stops when it is back at packIndex.
     * With a single pack the loop never runs and the result is false, and any exception, such as
     * arrays not yet parsed, also gives false.
     */
    public final boolean hasGroupSibling() {
        try {
               
            int group = packGroups[packIndex];
            int idx = packIndex;
            int lastIdx = packIndex;

            idx++;
            if(idx >= packNames.size()) idx=0;

            while(idx != lastIdx) {
              if(group == packGroups[idx]) return true;

              idx++;
              if(idx >= packNames.size()) idx=0;
            }            
            
        } catch(Exception e) { } 
        return false;
    }
    
    /**
     * Moves packIndex forward in a circle to the next pack with the same group and points the
     * current part at it. When no other pack shares the group, the walk wraps back to the starting
     * pack.
     */
    public final void nextInGroup() {
        
        try {
            int group = packGroups[packIndex];
            boolean looking = ++packIndex < packNames.size();            
            if(!looking) {
                packIndex = 0;
                looking = true;
            }
            while(looking) {
                if(group == packGroups[packIndex]) {
                     partPackIndex[currentPart] = packIndex;
                    break;
                }                    
                packIndex++;
                looking = packIndex < packNames.size();
                if(!looking) {
                    packIndex = 0;
                    looking = true;
                }                    
            }            
            
        } catch(Exception e) { } 
        
    }    
    
    /**
     * The backward mirror of nextInGroup: it wraps from index 0 to the last pack and stops at the
     * first pack in the same group.
     */
    public final void previousInGroup() {
        
        try {
            int group = packGroups[packIndex];
            boolean looking = --packIndex >= 0;            
            if(!looking) {
                packIndex = packNames.size()-1;
                looking = true;
            }
            while(looking) {
                if(group == packGroups[packIndex]) {
                     partPackIndex[currentPart] = packIndex;
                    break;
                }                    
                packIndex--;
                looking = packIndex >= 0;
                if(!looking) {
                    packIndex = packNames.size()-1;
                    looking = true;
                }                    
            }            
            
        } catch(Exception e) { } 
        
    }    
              
    // Pack Stuff
    private void parseServerData()
        throws IOException
    {

        // pendingData is cleared after each parse, so a second reload without new data ends here
        // and leaves the old arrays in place.
        if(pendingData==null) {
           app.showMessage("missing server content data");
           return;
        }    
        
        int part = 0;        
        Tokenizer fields = null;
        Tokenizer sounds = null;
        Tokenizer lines = null;
        String line = "";
        
        // Each newline-delimited token is one line; the data is read as one leading line followed
        // by blocks of five lines, a header and then one row per part.
        lines = new Tokenizer(pendingData,"\n");
        
        // Init All
        int soundCount=0;
        int sound=0;
        int lineCount = 0;
        int packCount = 0;
        int fieldCount=0;
        int pack = -1;
        int lineNumber = 0;
        
        // Main Loop
        lineCount = lines.countTokens();
        
        // Example: 11 lines give (11-1)/5 = 2 packs, and any incomplete trailing block is dropped
        // from the array sizes.
        packCount = (lineCount-1)/5;
     
        partSounds = new String[packCount][][];
        packTempos = new int[packCount];
        packEnabled = new boolean[packCount];     
        packLimits = new int[packCount];
        packGroups = new int[packCount];
        packMaxLevels = new int[packCount];
        
        while(lines.hasMoreTokens() ) {   
            
            line = lines.nextToken();                 
            
            // Line 0 is skipped; lines 1, 6, 11… are pack headers and the rest are part rows.
            if( lineNumber == 0) {                
            } else if(lineNumber%5 == 1) {
                
                // A pack takes the index of its name, so the header after a repeated name
                // takes the repeat's index.
                pack = packNames.size();
                
                fields = new Tokenizer( line, "\t" );
                fieldCount = fields.countTokens();
                
                // The first tab field is the pack name; it is held in line until the containsPack
                // check below.
                line = fields.nextToken();       
                
                // Optional fields are read in order, tempo, group, enabled flag, limit and max
                // level, and a missing field takes the default shown in its else branch.
                if(fieldCount > 1) { packTempos[pack] = Integer.parseInt(fields.nextToken()); }
                else          packTempos[pack] = baseTempo;
                
                if(fieldCount > 2) { packGroups[pack] = Integer.parseInt(fields.nextToken()); }
                else          packGroups[pack] = 0;
                
                if(fieldCount > 3) { packEnabled[pack] = Integer.parseInt(fields.nextToken()) != 0; }
                else          packEnabled[pack] = true;

                if(fieldCount > 4) { packLimits[pack] = Integer.parseInt(fields.nextToken()); }
                else          packLimits[pack] = 0;

                if(fieldCount > 5) { packMaxLevels[pack] = Integer.parseInt(fields.nextToken()); }
                else          packMaxLevels[pack] = -1;
                
                // A repeated name is not added again, and the next pack overwrites its settings and
                // sounds.
                if(!containsPack( line ))
                    packNames.addElement(line);      
                    
                part = 0;
                // A fresh row array per header means each part row is allocated at the size of its
                // own line.
                partSounds[pack] = new String[4][];
                
            } else {                          
                
                soundCount=0;
                sounds = new Tokenizer(line,"\t");                
                // This array was just created empty, so the row length comes from this line's
                // token count.
                if(partSounds[pack][part] == null)
                    partSounds[pack][part] = new String[sounds.countTokens()]; 
                
                soundCount = partSounds[pack][part].length;
                sound= 0;
                while(sound<soundCount)
                    partSounds[pack][part][sound++]=sounds.nextToken();             
                
                // part runs 0 to 3 across the four rows of a block and is reset by the next
                // header.
                if(++part > 4)
                    break;                    
            }   
            
            lineNumber++;
        }     
        
        // Parsing resets the tempo to the base value, whatever the pack headers contained.
        tempo = baseTempo;
        
        pendingData=null;
        // Dropping the text before the gc request lets the raw server data be collected.
        System.gc();        
    }

    /**
     * Only the argument is trimmed; the stored names are compared exactly as they were added.
     */
    private boolean containsPack(String pname) {
        pname = pname.trim();
        for(int m=0;m<packNames.size();m++)
            if(pname.equals(packNames.elementAt(m)))
                return true;
        return false;
    }

    
    /**
     * Each key is the sound name followed by its part name, e.g. "kick" in part 0 gives
     * "kickDrums", and empty parts stay null.
     */
    private String[] getSelectionKeys() {
        String[] keys = new String[4];
        for(int i=0;i<4;i++)
            keys[i]=(selectedNames[i]==null?null:(selectedNames[i] + getPartName(i)));
        
        return keys; 
    }    
    
    
    /**
     * The "< EMPTY >" placeholder is what applySelection skips, so these names can be passed
     * straight back into it.
     */
    public final String[] getSelectedDisplayNames() {
        String[] names = new String[selectedNames.length];
        for(int i=0; i<selectedNames.length; i++)
            names[i] = (selectedNames[i]==null?"< EMPTY >":selectedNames[i]);
        return names;
    }    
    
    public final String getCurrentPartLabel() {
        return partLabels[currentPart];
    }
    
    public final int getSoundCount() {
        // Length of the current part's sound row in its own pack, not counting the "No" entry that
        // getSoundList adds.
        return partSounds[partPackIndex[currentPart]][currentPart].length;
    }
    
    public final String[] getSoundList() {
        
        try {
            String sound;
            int i;

            String[] sounds=new String[partSounds[partPackIndex[currentPart]][currentPart].length];          
            for(i=0;i<sounds.length;i++) {          

                // Entries are numbered from 1, matching level numbers, and null sounds stay null
                // in the list.
                if( (sound = partSounds[partPackIndex[currentPart]][currentPart][i]) != null )
                    sounds[i] = (i+1) + ": " + sound;
            }            
            // The added "No <part>" entry stands for level 0; any exception makes the whole method
            // return null.
            return Util.prependString( sounds , "No " + getPartName(currentPart) );
            
        } catch(Exception e) {
            return null;
        } 
    }
    
    /**
     * Every value other than 1, 2 or 3, including negatives, gives "Drums".
     */
    public static String getPartName(int part) {
        if(part == 1)
            return "Bass";
        if(part == 2)
            return "Rhythm";
        if(part == 3)
            return "Lead";
        return "Drums";
    }    
    
    /**
     * Returns the first match in pack, part, sound order, or three -1 values when no sound
     * matches.
     */
    private int[] findSoundPosition(String queryStr) {
        int[] foundAt = new int[] { -1, -1, -1 };
        
        for(int pack=0;pack<packNames.size();pack++)
            for(int part=0;part<4;part++)
                for(int sound = 0;sound < partSounds[pack][part].length; sound++)
                    if(queryStr.equals(partSounds[pack][part][sound]))
                        return new int[] { pack, part, sound };         
        
        return foundAt;
    }
    
    public final void selectFirstSounds() {
        int m;
        for(m=0;m<4;m++) {
            partLevels[m] = 1;
            // Each part gets level 1, the first sound of its current pack.
            selectedNames[m] = partSounds[partPackIndex[m]][m][0];
        }
    }
    
    /**
     * Each key matches either a tempo value or its paired constant; a key that matches neither
     * leaves tempo unchanged.
     */
    private void applyTempoKey(int key) {
        if(key==PackManager.fastestTempo||key==138) tempo=PackManager.fastestTempo;
        if(key==PackManager.fastTempo||key==115) tempo=PackManager.fastTempo;
        if(key==PackManager.baseTempo||key==92) tempo=PackManager.baseTempo;         
        if(key==PackManager.slowTempo||key==69) tempo=PackManager.slowTempo;          
    }
    
    /**
     * Cycles slow → base → fast → fastest → slow, and any other tempo value restarts at slow.
     */
    public final void toggleTempo() {
        tempo = (tempo == PackManager.slowTempo ? 
                PackManager.baseTempo : (tempo == PackManager.baseTempo ?
                    PackManager.fastTempo : (tempo == PackManager.fastTempo ?
                        PackManager.fastestTempo :
                        PackManager.slowTempo))); 
    }    
    
    /**
     * True only when all four parts have no selected name.
     */
    public final boolean isSelectionEmpty() {
        boolean empty = true;
        for(int i = 0; i< selectedNames.length;i++)
            if(selectedNames[i] != null) empty = false;
        return empty;
    }    
         
    
    public final void setCurrentLevel(int level) {
        setPartLevel(currentPart,level);
    }
    
    public final void setCurrentPart(int part) {
        if(currentPart>=4) return;
        currentPart = part;
    }    
    
    public final int getCurrentPartLevel() {
        return partLevels[currentPart];
    }
    
    /**
     * Rerolls each part's level within its current pack, then sometimes silences one part.
     */
    public final void randomizeAll() {
        int m;
        int level;
        
        for(m=0;m<4;m++) {               
            int idx = partPackIndex[m];
            int choices = partSounds[idx][m].length+1;
            // choices counts level 0 as well, e.g. 3 sounds give levels 0 to 3. Since idx was just
            // read from partPackIndex, the loop rerolls whenever the row has more than one sound
            // and the new level equals the current one.
            do {
                level = Util.randomInt(choices);
            } while( idx==partPackIndex[m] && partSounds[idx][m].length > 1 && level == partLevels[m]);
            
            setPartPackAndLevel( idx, m, level);
        }
        
        // Only when every part is filled does this branch empty one part picked at random.
        if(Util.randomInt(100)<66) {
            boolean empty = false;
            
            for(m=0;m<4;m++)
               if(partLevels[m]==0) empty = true;
            
            if(empty == false) {
               int part = Util.randomInt(4);
               setPartPackAndLevel( partPackIndex[part], part, 0);
            }  
        }            
    }    
    
    /**
     * A negative pack index parks the part on pack 0 and clears its pending name.
     */
    private void setPartPack(int part,int newPack) {
        if(newPack < 0) {
            partPackIndex[part] = 0;
            pendingNames[part] = null;
        } else { 
            partPackIndex[part] = newPack;            
            pendingNames[part] = ((String)packNames.elementAt(newPack));
        }    
    } 
    
    /**
     * The level is zeroed first, so a level of zero or below leaves the part empty with level 0.
     */
    private void setPartLevel(int part,int newLevel) {
        partLevels[part] = 0;
        if(newLevel <= 0) {
            selectedNames[part] = null;            
        } else {
            int idx = partPackIndex[part];
            partLevels[part] = newLevel;               
            selectedNames[part] = partSounds[idx][part][newLevel-1];
        }                
    }       

    private void setPartPackAndLevel(int pack, int part, int level) {
        setPartPack(part,pack);
        setPartLevel(part,level);
    }      
    
    /**
     * Returns 4 when no query matched, including when every query was blank, and otherwise the
     * number of queries that were not found. Example: three queries with two found gives 1.
     */
    public final int applySelection(String tempoText, String txt1, String txt2, String txt3, String txt4) { 
          
        short tempoKey = 0;
        
        try {
            // An unparsable tempo falls back to baseTempo.
            tempoKey = Short.parseShort(tempoText);                
        } catch(Exception e) { tempoKey = PackManager.baseTempo; }            
        
        int found=0;
        int missed=0;
        int foundAt[];     
        String queries[] = { txt1, txt2, txt3, txt4 };                    
        
        // Remove EVERYTHING
        try { selectPack(0); } catch(Exception e) {}
        // selectPack(0) above has already set the tempo and currentPart; these calls then empty
        // every part before the queries are matched.
        setPartPack(0,-1);
        setPartLevel(0,-1);
        setPartPack(1,-1);
        setPartLevel(1,-1);
        setPartPack(2,-1);
        setPartLevel(2,-1);
        setPartPack(3,-1);
        setPartLevel(3,-1);
        
        for(int i=0;i<4;i++) {
            
            String query = null;
            // Null, empty and placeholder queries are skipped without counting as missed.
            if( (query = queries[i])==null || query.equals("") || query.endsWith("< EMPTY >") ) continue;

            if( (foundAt = findSoundPosition( query ))[0] < 0 )
                missed++;
            else {
                found++;
                // packIndex follows the pack of the last match, which affects later group
                // navigation and the enabled and lock checks.
                packIndex = foundAt[0];
                // A match goes into the part it was found in, not slot i, so two queries for one
                // part overwrite each other.
                setPartPack( foundAt[1], foundAt[0] );
                setPartLevel( foundAt[1], foundAt[2]+1);
            }    
        }
        
        // Runs last, so a key that matches nothing keeps the tempo of pack 0 set by selectPack(0).
        applyTempoKey(tempoKey);
        
        if( found==0 )
            return 4;
        else
            return missed;    
         
    }
    
    /**
     * Joins the last "/" segment of each non-null key with "/" and puts the tempo in front. The
     * result is "cacheable/" only when all non-null parts share one pack. Example: two keys from
     * pack 2 at tempo 480 give the base URL + "cacheable/480/kickDrums/bassBass" + the suffix, and
     * the whole string then goes through Util.encodeParam.
     */
    private String buildRequestUrl(String[] selectedPaths)
    {           
        

        String segment, path;
        
        int j = 0;
        Tokenizer segments = null;
        String suffix = Resources.urlSuffix;
                
        String url = "http://" + Network.host + "/ymix/";
        path = "";   
        boolean cacheable = true;
        int cachePack = -1;
        
        // A null or empty key array gives null, as does a list whose keys are all null (checked
        // after the loop).
        if(selectedPaths == null) return null;
        else if(selectedPaths.length == 0) return null;

        for(j = 0;j < selectedPaths.length;j++)
        {                       
            if ( selectedPaths[j] != null )
            {

                segments = new Tokenizer(selectedPaths[j],"/"); 
                segment = "";
                
                // Only the text after the last "/" is kept, and a key with no "/" is used whole.
                while(segments.hasMoreTokens())                    
                    segment = segments.nextToken();
                
                // Works by reference because path starts as the same "" literal.
                if(path == "")
                    path = segment;
                else
                    path = path + "/" +  segment;
                    
                // cachePack records the first filled part's pack, and any filled part on a
                // different pack makes the URL non-cacheable.
                if(cachePack < 0) {
                    cachePack = partPackIndex[j];
                } else if (cachePack != partPackIndex[j]) {
                    cacheable = false;
                }                
            }
        }  
        
        if(path.equals("")) return null;        
        
        if(cacheable) url += "cacheable/";
        
        url = Util.encodeParam(url + tempo + "/" + path + suffix );
        
        return url;
    }    
    
    public final String getSelectionUrl() {
        return buildRequestUrl(getSelectionKeys());                 
    }
         
}
