package com.calnovel.mca.client.tts.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a game locale code (lowercase with an underscore, as "en_us") to the language code sent to
 * the online voice service. An empty value marks a locale with no online voice. A locale missing
 * from the map is distinct from one mapped to "".
 */
public class OnlineLanguageMap {
    /**
     * Public, mutable and filled only by the static block. Any code may add or replace entries at
     * runtime, and a HashMap gives no thread-safety for writes made after class initialisation.
     */
    public static final Map<String, String> LANGUAGE_MAP = new HashMap<>();

    static {
        // Regional variants share one base code when the service has a single voice for the
        // language. For example "en_au", "en_gb" and "en_us" all map to "en".
        LANGUAGE_MAP.put("af_za", ""); // Afrikaans
        LANGUAGE_MAP.put("ar_sa", "ar"); // Arabic
        // A few locales borrow a related language's voice rather than going silent. Asturian uses
        // "es", Belarusian "ru", Breton "fr", Brabantic "nl" and Low Saxon "de".
        LANGUAGE_MAP.put("ast_es", "es"); // Asturian
        LANGUAGE_MAP.put("az_az", ""); // Azerbaijani
        LANGUAGE_MAP.put("be_by", "ru"); // Belarusian
        LANGUAGE_MAP.put("bg_bg", ""); // Bulgarian
        LANGUAGE_MAP.put("br_fr", "fr"); // Breton
        LANGUAGE_MAP.put("brb", "nl"); // Brabantic
        // Keys are matched exactly and are case-sensitive, so every key is lowercase.
        LANGUAGE_MAP.put("bs_ba", ""); // Bosnian
        LANGUAGE_MAP.put("ca_es", ""); // Catalan
        LANGUAGE_MAP.put("cs_cz", "cs"); // Czech
        LANGUAGE_MAP.put("cy_gb", ""); // Welsh
        LANGUAGE_MAP.put("da_dk", ""); // Danish
        LANGUAGE_MAP.put("de_at", ""); // German Austria
        LANGUAGE_MAP.put("de_ch", ""); // Swiss German
        LANGUAGE_MAP.put("de_de", "de"); // German
        LANGUAGE_MAP.put("el_gr", ""); // Greek
        LANGUAGE_MAP.put("en_au", "en"); // Australian English
        LANGUAGE_MAP.put("en_ca", "en"); // Canadian English
        LANGUAGE_MAP.put("en_za", "en");
        LANGUAGE_MAP.put("en_gb", "en"); // UK English
        LANGUAGE_MAP.put("en_nz", "en"); // New Zealand English
        LANGUAGE_MAP.put("en_7s", "en");
        LANGUAGE_MAP.put("en_ud", "en");
        LANGUAGE_MAP.put("en_us", "en"); // US English
        LANGUAGE_MAP.put("eo_uy", ""); // Esperanto
        LANGUAGE_MAP.put("es_ar", "es"); // Latin American Spanish
        LANGUAGE_MAP.put("es_es", "es"); // European Spanish
        LANGUAGE_MAP.put("es_cl", "es");
        LANGUAGE_MAP.put("es_mx", "es");
        LANGUAGE_MAP.put("es_uy", "es");
        LANGUAGE_MAP.put("es_ve", "es");
        LANGUAGE_MAP.put("et_ee", ""); // Estonian
        LANGUAGE_MAP.put("eu_es", ""); // Basque
        LANGUAGE_MAP.put("fa_ir", ""); // Farsi/Persian
        LANGUAGE_MAP.put("fi_fi", ""); // Finnish
        LANGUAGE_MAP.put("fil_ph", ""); // Filipino
        LANGUAGE_MAP.put("fo_fo", ""); // Faroese
        LANGUAGE_MAP.put("fr_ca", "fr"); // Canadian French
        LANGUAGE_MAP.put("fr_fr", "fr"); // French
        LANGUAGE_MAP.put("fy_nl", ""); // Frisian
        LANGUAGE_MAP.put("ga_ie", ""); // Irish
        LANGUAGE_MAP.put("gd_gb", ""); // Gaelic
        LANGUAGE_MAP.put("gl_es", ""); // Galician
        LANGUAGE_MAP.put("gv_im", ""); // Manx
        LANGUAGE_MAP.put("haw", ""); // Hawaiian
        LANGUAGE_MAP.put("he_il", ""); // Hebrew
        LANGUAGE_MAP.put("hi_in", "hi"); // Hindi
        LANGUAGE_MAP.put("hr_hr", ""); // Croatian
        LANGUAGE_MAP.put("hu_hu", "hu"); // Hungarian
        LANGUAGE_MAP.put("hy_am", ""); // Armenian
        LANGUAGE_MAP.put("id_id", ""); // Indonesian
        LANGUAGE_MAP.put("isv", ""); // Interslavic
        LANGUAGE_MAP.put("ig_ng", ""); // Igbo
        LANGUAGE_MAP.put("io_en", ""); // Ido
        LANGUAGE_MAP.put("is_is", ""); // Icelandic
        LANGUAGE_MAP.put("it_it", "it"); // Italian
        LANGUAGE_MAP.put("ja_jp", "ja"); // Japanese
        LANGUAGE_MAP.put("jbo", ""); // Lojban
        LANGUAGE_MAP.put("ka_ge", ""); // Georgian
        LANGUAGE_MAP.put("ko_kr", "ko"); // Korean
        LANGUAGE_MAP.put("ksh_de", ""); // Ripuarian
        LANGUAGE_MAP.put("kw_gb", ""); // Cornish
        LANGUAGE_MAP.put("la_va", ""); // Latin
        LANGUAGE_MAP.put("lb_lu", ""); // Letzeburgesch
        LANGUAGE_MAP.put("li_li", ""); // Limburgish
        LANGUAGE_MAP.put("lol_aa", ""); // LOLCAT
        LANGUAGE_MAP.put("lt_lt", ""); // Lithuanian
        LANGUAGE_MAP.put("lv_lv", ""); // Latvian
        LANGUAGE_MAP.put("mi_nz", ""); // Maori
        LANGUAGE_MAP.put("mk_mk", ""); // Macedonian
        LANGUAGE_MAP.put("mn_mn", ""); // Mongolian
        LANGUAGE_MAP.put("moh_us", ""); // Mohawk
        LANGUAGE_MAP.put("ms_my", ""); // Malay
        LANGUAGE_MAP.put("mt_mt", ""); // Maltese
        LANGUAGE_MAP.put("nds_de", "de"); // Low Saxon
        LANGUAGE_MAP.put("nl_be", "nl"); // Flemish
        LANGUAGE_MAP.put("nl_nl", "nl"); // Dutch
        LANGUAGE_MAP.put("nn_no", ""); // Norwegian Nynorsk
        LANGUAGE_MAP.put("no_no", ""); // Norwegian
        LANGUAGE_MAP.put("nb_no", ""); // Norwegian Bokmål
        LANGUAGE_MAP.put("nuk", ""); // Nuk
        LANGUAGE_MAP.put("oc_fr", ""); // Occitan
        LANGUAGE_MAP.put("oj_ca", ""); // Ojibwa
        LANGUAGE_MAP.put("ovd_se", ""); // Övdalian
        LANGUAGE_MAP.put("pl_pl", "pl"); // Polish
        LANGUAGE_MAP.put("pt_br", "pt"); // Brazilian Portuguese
        LANGUAGE_MAP.put("pt_pt", "pt"); // European Portuguese
        LANGUAGE_MAP.put("qya_aa", ""); // Quenya
        LANGUAGE_MAP.put("ro_ro", ""); // Romanian
        LANGUAGE_MAP.put("ru_ru", "ru"); // Russian
        LANGUAGE_MAP.put("sme", ""); // Sami
        LANGUAGE_MAP.put("sk_sk", ""); // Slovak
        LANGUAGE_MAP.put("sl_si", ""); // Slovene
        LANGUAGE_MAP.put("so_so", ""); // Somali
        LANGUAGE_MAP.put("sq_al", ""); // Albanian
        LANGUAGE_MAP.put("sr_sp", ""); // Serbian
        LANGUAGE_MAP.put("sv_se", ""); // Swedish
        LANGUAGE_MAP.put("swg", ""); // Swabian
        LANGUAGE_MAP.put("sxu", ""); // Upper Saxony
        LANGUAGE_MAP.put("szl", ""); // Silesian
        LANGUAGE_MAP.put("ta_in", ""); // Tamil
        LANGUAGE_MAP.put("th_th", ""); // Thai
        LANGUAGE_MAP.put("tlh_aa", ""); // Klingon
        LANGUAGE_MAP.put("tr_tr", "tr"); // Turkish
        LANGUAGE_MAP.put("tt_ru", ""); // Tatar
        LANGUAGE_MAP.put("tzl_tzl", ""); // Talossan
        LANGUAGE_MAP.put("uk_ua", ""); // Ukrainian
        LANGUAGE_MAP.put("vi_vn", ""); // Vietnamese
        LANGUAGE_MAP.put("vmf_de", ""); // Main-Franconian
        LANGUAGE_MAP.put("yo_ng", ""); // Yoruba
        // Chinese is the one value with a region suffix and a hyphen. Only Simplified Chinese has
        // a voice; "zh_tw" maps to "".
        LANGUAGE_MAP.put("zh_cn", "zh-cn"); // Simplified Chinese
        LANGUAGE_MAP.put("zh_tw", ""); // Traditional Chinese
    }
}
