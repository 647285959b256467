package com.zenrivio.droidkit.model.googlebuf.backup.enums;

/**
 * 文档类型
 */

public enum DocumentType {
    /**
     * Constant names are used verbatim as file-search types through toString, so renaming one
     * changes the search.
     */
    all,
    book,//电子书
    document,//文档(含电子书)
    document_not_book,//文档(不含电子书)
    apk,//应用安装包
    zip//压缩包
}
