/*
 * Answers a start command by looking up a zodiac sign's texts and sending them back through a
 * caller-supplied PendingIntent. onStartCommand turns the intent action into a Commands constant
 * and uses its ordinal to pick a handler from the serviceAction table, which the constructor
 * fills. The only handler calls getHoroscopeDaily. That method reads the sign name from the
 * extras, uses the sign's ordinal to index two string-array resources, and puts the found strings
 * into a reply intent. The reply's result code is the ordinal of SUCCESS or FAILURE.
 */
package ru.brivalia.horoscope.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import ru.brivalia.horoscope.R;
import ru.brivalia.utility.ServiceAction;

/**
 * сервис, осуществляющий получение информации о гороскопе
 */
public class HoroscopeService extends Service {
    /*
        статусы выполнения операции получения данных
     */
    public enum Results {
        /**
         * The ordinal of these constants is sent as the reply's result code, so SUCCESS is 0 and
         * FAILURE is 1; reordering them changes the codes callers see.
         */
        SUCCESS,
        FAILURE
    }

    /*
        список команд
     */
    public enum Commands {
        /**
         * An intent action must equal a constant's name exactly to be handled, and the constant's
         * ordinal is its slot in serviceAction.
         */
        GET_HOROSCOPE_DAILY
    }

    /*
        совокупность выходных или входных данных
     */
    public enum Parameters {
        /**
         * The constant names, through name(), are the extra keys used in both the request and the
         * reply intents.
         */
        QUERY_PENDING,
        ZODIAC_NAME,
        ZODIAC_INFO,
        ZODIAC_NAME_INFO
    }

    /**
     * The ordinal of each sign indexes zodiac_info_array and zodiac_name_info_array, so the order
     * of these constants must match the order of entries in those resources. The ZODIAC_NAME extra
     * must match a constant name exactly, because valueOf is case-sensitive.
     */
    public enum Zodiacs {
        OVEN,
        RYBI,
        VODOLEY,
        KOZEROG,
        STRELEC,
        SCORPIO,
        VEZY,
        DEVA,
        LEV,
        RAK,
        BLIZNECI,
        TELEC

    }

    /**
     * Indexed by Commands ordinal; filled in the constructor before any start command can arrive.
     */
    private ServiceAction []   serviceAction = null;

    // инициализация списка действий сервиса
    private void initServiceAction(){
        // Sized to the number of commands so that every ordinal has a slot.
        Commands [] command = Commands.values();
        if(command != null)
            serviceAction = new ServiceAction[command.length];

        initServiceAction(serviceAction);
    }

    // инициализация списка действий сервиса
    private void initServiceAction(ServiceAction [] action){
        if(action != null){
            action[Commands.GET_HOROSCOPE_DAILY.ordinal()] = new GetHoroscopeDailyAction();
        }
    }

    private class GetHoroscopeDailyAction implements ServiceAction{
        @Override
        public int action(Intent intent, int flags, int startId){
            return getHoroscopeDaily(intent, flags, startId);
        }
    }

    public HoroscopeService() {
        super();
        initServiceAction();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int getHoroscopeDaily(Intent intent, int flags, int startId) {
        // START_STICKY is returned whether or not the reply could be sent.
        int ret = Service.START_STICKY;
        try {
            // The reply goes to whoever created this PendingIntent, with mess merged into the
            // intent it fires.
            final PendingIntent pending =
                    intent.getParcelableExtra(Parameters.QUERY_PENDING.name());

            Intent mess = new Intent();


            Zodiacs zodiac = null;
            try {
               String zodiacName = intent.getStringExtra(Parameters.ZODIAC_NAME.name());
                // A missing or unknown name throws inside valueOf and leaves zodiac null; then
                // neither info extra is added and the reply is sent as FAILURE.
                zodiac = Zodiacs.valueOf(zodiacName);
            } catch (Exception e){

            }

            // параметры
            Resources res = getResources();

            if(res != null) {
                String zodiacInfo[] = res.getStringArray(R.array.zodiac_info_array);
                if(zodiacInfo != null && zodiac != null) {
                    // With a shorter array the extra is simply left out, while the result code
                    // still reports SUCCESS, because success depends only on the sign being
                    // recognised.
                    if(zodiacInfo.length > zodiac.ordinal())
                        mess.putExtra(Parameters.ZODIAC_INFO.name(), zodiacInfo[zodiac.ordinal()]);
                }
            }

            if(res != null) {
                String zodiacNameInfo[] = res.getStringArray(R.array.zodiac_name_info_array);
                if(zodiacNameInfo != null && zodiac != null) {
                    if(zodiacNameInfo.length > zodiac.ordinal())
                        mess.putExtra(Parameters.ZODIAC_NAME_INFO.name(), zodiacNameInfo[zodiac.ordinal()]);
                }
            }

            // посылка ответа
            pending.send(HoroscopeService.this,
                    (zodiac != null ? Results.SUCCESS : Results.FAILURE).ordinal(), mess);
        } catch (PendingIntent.CanceledException e) {
        }
        return ret;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = Service.START_STICKY;
        // A null intent, a null action or an action with no registered handler all fall through to
        // the default START_STICKY without sending any reply.
        if(intent != null){
            String action = intent.getAction();
            if(action != null){
                Commands command = null;
                try {
                    command = Commands.valueOf(action);
                } catch (IllegalArgumentException e){
                    // an unknown action is ignored
                }
                if(command != null && serviceAction != null){
                    int index = command.ordinal();
                    // The bounds check keeps a command without a table slot from throwing.
                    if(index >= 0 && serviceAction.length > index){
                        ServiceAction servAction = serviceAction[index];
                        if(servAction != null){
                            ret = servAction.action(intent, flags, startId);
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; clients reach it only by starting it
        // with an intent.
        return null;
    }
}
