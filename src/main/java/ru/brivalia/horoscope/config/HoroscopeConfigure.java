package ru.brivalia.horoscope.config;

/**
 * аутлет конфигурации
 */
public class HoroscopeConfigure {
    /*
        идентификатор списка настроек
     */
    public static final String CONFIGURE_SHARED_PRFR = "configure_prfr";
    /*
        допустимость звука
     */
    public static final String SOUND_ENABLE = "sound_enable";
}
