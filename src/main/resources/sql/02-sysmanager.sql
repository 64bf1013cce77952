-- 安全管理(第一部分): 系统、用户、单位及其对应关系, 工作记录
USE soja;

CREATE TABLE IF NOT EXISTS DfcSystemInfo (
  system      VARCHAR(32)  NOT NULL PRIMARY KEY,
  systemName  VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcUserInfo (
  userId        VARCHAR(32)  NOT NULL PRIMARY KEY,
  userName      VARCHAR(100),
  password      VARCHAR(64),
  baseRights    VARCHAR(20),
  specialRights VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

-- 单位Id每级两位数字: "01" 为一级, "0102" 为二级
CREATE TABLE IF NOT EXISTS DfcOfficeInfo (
  officeId    VARCHAR(40)  NOT NULL PRIMARY KEY,
  officeCode  VARCHAR(40)  NOT NULL UNIQUE,
  officeName  VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcUserOffice (
  userId    VARCHAR(32) NOT NULL,
  officeId  VARCHAR(40) NOT NULL,
  PRIMARY KEY (userId, officeId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcOfficeSystem (
  system    VARCHAR(32) NOT NULL,
  officeId  VARCHAR(40) NOT NULL,
  PRIMARY KEY (system, officeId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcUserSystem (
  system  VARCHAR(32) NOT NULL,
  userId  VARCHAR(32) NOT NULL,
  PRIMARY KEY (system, userId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcUserGroup (
  userId   VARCHAR(32) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DfcWorkRecord (
  system    VARCHAR(32),
  wrDate    DATETIME,
  userId    VARCHAR(32),
  flag      VARCHAR(10),
  compName  VARCHAR(40),
  detail    VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

-- 配置的系统(soja.common.systemId), 其顶级单位, 及该单位中一个具有系统管理权限("4")的用户
INSERT IGNORE INTO DfcSystemInfo (system, systemName) VALUES ('SOJA', 'Soja');
INSERT IGNORE INTO DfcOfficeInfo (officeId, officeCode, officeName) VALUES ('01', 'ROOT', '总部');
INSERT IGNORE INTO DfcOfficeSystem (system, officeId) VALUES ('SOJA', '01');
INSERT IGNORE INTO DfcUserInfo (userId, userName, password, baseRights, specialRights) VALUES ('ADMIN', '系统管理员', 'admin', '4', '');
INSERT IGNORE INTO DfcUserOffice (userId, officeId) VALUES ('ADMIN', '01');
-- 匿名用户(UserImpl.getUserId 所报的Id)属于顶级单位, 以得到认证
INSERT IGNORE INTO DfcUserOffice (userId, officeId) VALUES ('匿名用户', '01');
INSERT IGNORE INTO DfcUserSystem (system, userId) VALUES ('SOJA', 'ADMIN');
