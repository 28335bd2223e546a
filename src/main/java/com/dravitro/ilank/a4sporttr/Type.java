/*
 * Lists event kinds with display names. get returns the Hebrew name when the language code is
 * exactly "H" and the English name for any other code, while nada gives "0".
 */
package com.dravitro.ilank.a4sporttr;

/////
//// list the types of events
/////
enum Type {
    run, bike, swim, triathlon, nada;
    /**
     * AppLanguage must not be null, since equals is called on it.
     */
    String get(String AppLanguage){
        switch (this){
            case run://ריצה
                return AppLanguage.equals("H")? "ריצה":"run";

            case bike://אופניים
                return AppLanguage.equals("H")? "אופניים":"bike";


            case swim://שחייה
                return AppLanguage.equals("H")? "שחייה":"swim";

            case triathlon://טריאתלון
                return AppLanguage.equals("H")? "טריאתלון":"triathlon";

            case nada:
                return "0";
        }
        return "";
    }
}
