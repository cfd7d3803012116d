package com.velvatia.errands.model;

/**
 * 修改昵称（user/updateUserNickname）的应答
 */
public class UserInfoGreenDaoBean extends BeseMoel {
}
