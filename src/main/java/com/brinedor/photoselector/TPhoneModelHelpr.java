/*
 * Decides whether a device model string belongs to a fixed set of models. Callers get the lazily
 * created shared instance from getInstance and call isTPhoneModelHelprContained, which delegates
 * to judgeModel. A case-insensitive exact match against the list returns true. Any string
 * containing "Coolpad" also returns true, and null returns false.
 */
package com.brinedor.photoselector;

public class TPhoneModelHelpr {
    private static TPhoneModelHelpr instance;
    /**
     * Entries are compared whole, so those with trailing spaces match only input with the same
     * spaces; the final comma adds no element.
     */
    private final String[] modelArray = new String[]{
            "ZTE G718C"
            , "ZTE G718C "
            , "GN715"
            , "Lenovo S856"
            , "Lenovo S90-t"
            , "HS-EG98C"
            , "HS-EG966"
            , "LA2-E"
            , "ZTE N919D"
            , "DOOV T35L"
            , "HTC_M8Sx"
            , "Coolpad 8297-T01"
            , "Coolpad 8675_S01"
            , "Coolpad 8297-W01"
            , "Coolpad 7295C_C00"
            , "Coolpad 5216S"
            , "Coolpad 5218S"
            , "Coolpad 5891Q"
            , "Coolpad 7268"
            , "Coolpad 5930"
            , "Coolpad 5219  "
            , "Coolpad 5891"
            , "Coolpad 5950"
            , "vivo Y27"
            , "vivo Y13L"
            , "GN9005"
            , "Lenovo S860e"
            , "ZTE A880"
            , "Coolpad 5951  "
            , "M812C"
            , "Lenovo K30-T"
            , "M355"
            , "EG98"
            , "Nokia_X"
            , "OPPO 3007"
            , "Lingwin K5"
            , "Nexus 5"
            , "N958St"
            , "U558"
            , "3007"
            , "1105"
            , "1107"
            ,
    };


    public static TPhoneModelHelpr getInstance() {
        // Creates the instance on the first call, without any locking.
        if (instance == null) {
            instance = new TPhoneModelHelpr();
        }
        return instance;
    }

    public boolean isTPhoneModelHelprContained(String str) {
       return judgeModel(str);
    }

    private boolean judgeModel(String str) {
        boolean isContain = false;

        if (str != null){
            for (int i = 0; i < modelArray.length; i ++){

                if (modelArray[i].equalsIgnoreCase(str)){
                    isContain = true;
                    break;
                }else{
                    isContain = false;
                }
            }
            // Runs after the loop and overrides its result: "Coolpad 9999" is true though
            // unlisted, but "coolpad x" stays false because contains is case-sensitive.
            if (str.contains("Coolpad")){
               isContain = true;
            }
        }else{
            isContain = false;
        }
        return isContain;
    }
}
