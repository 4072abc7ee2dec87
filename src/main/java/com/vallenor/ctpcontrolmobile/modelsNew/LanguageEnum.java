/*
 * Ten language constants, each paired with a two-letter code; a lookup turns a code string back
 * into a constant, defaulting to english.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

/**
 * Enum defining supported server languages.
 */
public enum LanguageEnum {
  english("en"),
  german("de"),
  italian("it"),
  spanish("es"),
  french("fr"),
  japanese("ja"),
  chinese("zh"),
  portuguese("pt"),
  russian("ru"),
  dutch("nl");
  private String langCode;
  LanguageEnum(String langCode) {
    this.langCode = langCode;
  }
  public String getLangCode() {
    return this.langCode;
  }

  /**
   * The argument is used as a regular expression that must match the whole code, so "de" gives
   * german and "e." gives english, which is checked first; null or no match also gives english.
   */
  public static LanguageEnum getLanguageEnum(String language) {
    if(language == null) {
      return english;
    }
    for(LanguageEnum languageEnum : LanguageEnum.values()) {
      if(languageEnum.getLangCode().matches(language)) {
        return languageEnum;
      }
    }
    return english;
  }

}
