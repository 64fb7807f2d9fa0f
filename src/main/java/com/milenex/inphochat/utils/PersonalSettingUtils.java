/*
 * Looks up a contact's personal chat settings and falls back to the global wallpaper and font-size
 * preferences when none are stored.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.data.PersonalSettingRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.PersonalSetting;

public class PersonalSettingUtils {

    private static final PersonalSettingUtils instance = new PersonalSettingUtils();

    private PersonalSettingUtils(){

    }

    public static PersonalSettingUtils getInstance(){

        return  instance;
    }

    public PersonalSetting getPersonalSetting(String userJID){

        PersonalSetting personalSetting = PersonalSettingRepository.getInstance().getPersonalSettingByjid(userJID);

        if(personalSetting == null){

            // The fallback object is built with an empty first argument and the current global
            // preferences. It is not saved, so each call without a stored setting builds a new
            // one.
            personalSetting = new PersonalSetting("",PreferenceManager.getInstance().getChatWallpaper(),PreferenceManager.getInstance().getFontSize());
        }

        return personalSetting;
    }
}
