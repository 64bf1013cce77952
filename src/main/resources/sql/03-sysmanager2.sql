-- 安全管理(第二部分): 角色、菜单、权限、属性、消息、警告、公告、主页布局
USE soja;

CREATE TABLE IF NOT EXISTS DfcRoleInfo (
  system    VARCHAR(32)  NOT NULL,
  roleId    VARCHAR(32)  NOT NULL,
  roleName  VARCHAR(100),
  roleNote  VARCHAR(400),
  orderId   VARCHAR(20),
  PRIMARY KEY (system, roleId)
) DEFAULT CHARSET=utf8mb4;

-- 主菜单 "main" 不保存, 一级菜单的父菜单Id为 "main"; 基本权限 "0" 表示没有
CREATE TABLE IF NOT EXISTS DfcMenuInfo (
  system        VARCHAR(32)  NOT NULL,
  menuId        VARCHAR(32)  NOT NULL,
  parentMenuId  VARCHAR(32),
  menuName      VARCHAR(100),
  menuNum       VARCHAR(20),
  operatorType  VARCHAR(10),
  operatorLink  VARCHAR(400),
  otherProp     VARCHAR(20),
  baseRights    VARCHAR(20)  DEFAULT '0',
  menuType      CHAR(1)      DEFAULT 'T',
  PRIMARY KEY (system, menuId)
) DEFAULT CHARSET=utf8mb4;

-- 用户角色记录(userId 不为空)和菜单角色记录(menuId 不为空)
CREATE TABLE IF NOT EXISTS DfcUserMenu (
  system         VARCHAR(32)  NOT NULL,
  userId         VARCHAR(32),
  menuId         VARCHAR(32),
  roleId         VARCHAR(32)  NOT NULL,
  baseRights     VARCHAR(20),
  specialRights  VARCHAR(200),
  KEY (system, roleId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcUserProp (
  system     VARCHAR(32)  NOT NULL,
  userId     VARCHAR(32)  NOT NULL,
  propName   VARCHAR(100) NOT NULL,
  propValue  VARCHAR(1000),
  PRIMARY KEY (system, userId, propName)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcOfficeProp (
  system     VARCHAR(32)  NOT NULL,
  officeId   VARCHAR(40)  NOT NULL,
  propName   VARCHAR(100) NOT NULL,
  propValue  VARCHAR(1000),
  PRIMARY KEY (system, officeId, propName)
) DEFAULT CHARSET=utf8mb4;

-- box: R 收件箱, S 发件箱, T 已发箱, U 废件箱; isRead: Y 新消息, N 已读
CREATE TABLE IF NOT EXISTS DfcUserMessage (
  id            VARCHAR(40)  NOT NULL PRIMARY KEY,
  userId        VARCHAR(32),
  system        VARCHAR(32),
  systemName    VARCHAR(100),
  modual        VARCHAR(10),
  modualName    VARCHAR(100),
  fromUserId    VARCHAR(32),
  fromUserName  VARCHAR(100),
  toUserId      VARCHAR(32),
  toUserName    VARCHAR(100),
  buildDate     DATETIME,
  box           CHAR(1),
  isRead        CHAR(1),
  subject       VARCHAR(200),
  action        VARCHAR(200),
  text          VARCHAR(4000),
  KEY (userId, box)
) DEFAULT CHARSET=utf8mb4;

-- 用户对警告的显示标志
CREATE TABLE IF NOT EXISTS DfcUserAlert (
  system     VARCHAR(32)  NOT NULL,
  userId     VARCHAR(32)  NOT NULL,
  alertName  VARCHAR(40)  NOT NULL,
  showFlag   INT,
  PRIMARY KEY (system, userId, alertName)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcLayoutInfo (
  system      VARCHAR(32)  NOT NULL,
  id          VARCHAR(40)  NOT NULL,
  title       VARCHAR(100),
  startRow    INT,
  startCol    INT,
  rowSpan     INT,
  colSpan     INT,
  width       VARCHAR(10),
  height      VARCHAR(10),
  borderType  VARCHAR(40),
  className   VARCHAR(40),
  isUsed      CHAR(1)      DEFAULT 'Y',
  setupUrl    VARCHAR(400),
  PRIMARY KEY (system, id)
) DEFAULT CHARSET=utf8mb4;

-- 警告(实时消息计数器): checkExp 替换 $MESSAGES、$ALERTS 后不为 0 时用 existsText, 否则用 zeroText
CREATE TABLE IF NOT EXISTS DfcAlertInfo (
  system      VARCHAR(32)  NOT NULL,
  alertName   VARCHAR(40)  NOT NULL,
  orders      INT,
  existsText  VARCHAR(400),
  zeroText    VARCHAR(400),
  checkExp    VARCHAR(400),
  url         VARCHAR(400),
  target      VARCHAR(40),
  PRIMARY KEY (system, alertName)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcBroadcast (
  id         VARCHAR(40)  NOT NULL PRIMARY KEY,
  system     VARCHAR(32),
  userId     VARCHAR(32),
  title      VARCHAR(200),
  text       VARCHAR(4000),
  type       VARCHAR(40),
  target     VARCHAR(40),
  url        VARCHAR(400),
  isTop      CHAR(1),
  isUsed     CHAR(1),
  buildDate  DATETIME
) DEFAULT CHARSET=utf8mb4;
