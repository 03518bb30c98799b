/*
 * Holds the app's two base hosts, the key name for a page's origin, and the route paths for the
 * homework, photo search, essay correction and correction pages.
 */
package com.garrora.teachassist.core.constants

const val DEBUG_URL = "https://m-dev.app.example"

const val RELEASE_URL = "https://m.app.example"

/**
 * Always returns RELEASE_URL; DEBUG_URL is not read here.
 */
fun getUrl(): String {
    return RELEASE_URL
}

const val KEY_FROM = "pageFrom"

const val HOMEWORK_LIST = "/grade/homework/index"
const val HOMEWORK_DETAIL = "/grade/homework/answerDetail"


const val CREATE_HOMEWORK = "/grade/homework/create"


const val SEARCH_QUESTION_DETAIL = "/photo/detail"

// 批阅与反馈作文点评页面
const val ESSAY_CORRECT = "/chinese/essayCorrection/requirement"

//更多校阅页
const val CORRECT_PAGE = "/correct/index"

const val SHARE_RECORD ="/photo/record"
