package com.zalnenix.www.lang

/**
 * Constant names become asset file names, so renaming one changes which file loads, e.g.
 * "language/chs.xml".
 */
enum class ELangCode {
    chs,            //简体中文
    cht,            //繁体中文
    kor,            //韩文
    usa,            //英文
    jpn,
    vit
}
