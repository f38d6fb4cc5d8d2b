package app.eldanex.gui;

// Enablement flags for menu actions.
public class MenuPermissions {
    public boolean firstItemEnabled;
    public boolean menuEnabled;
    public boolean thirdItemEnabled;
    public boolean fourthItemEnabled;
    public boolean fifthItemEnabled;
    public boolean sixthItemEnabled;
    public boolean seventhItemEnabled;
    public boolean eighthItemEnabled;
    public boolean ninthItemEnabled;
    public boolean tenthItemEnabled;
    public boolean eleventhItemEnabled;
    public boolean twelfthItemEnabled;
    public boolean thirteenthItemEnabled;
    public boolean fourteenthItemEnabled;
    public boolean menuItemEnabled;

    public boolean sixteenthItemEnabled;
    public boolean seventeenthItemEnabled;
    public boolean eighteenthItemEnabled;
    public boolean nineteenthItemEnabled;

    public boolean twentiethItemEnabled;
    public boolean twentyFirstItemEnabled;
    public boolean twentySecondItemEnabled;
    public boolean twentyThirdItemEnabled;
    public boolean twentyFourthItemEnabled;
    public boolean twentyFifthItemEnabled;
    public boolean twentySixthItemEnabled;
    public boolean twentySeventhItemEnabled;
    public boolean twentyEighthItemEnabled;
    public boolean twentyNinthItemEnabled;
    public boolean thirtiethItemEnabled;
    public boolean thirtyFirstItemEnabled;

    public boolean thirtySecondItemEnabled;
    public boolean thirtyThirdItemEnabled;
    public boolean thirtyFourthItemEnabled;
    public boolean thirtyFifthItemEnabled;
    public boolean thirtySixthItemEnabled;
    public boolean thirtySeventhItemEnabled;
}
