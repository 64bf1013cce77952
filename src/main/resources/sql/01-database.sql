-- 数据库层: 数据库 soja, 用户 soja (口令 soja), 数据字典
CREATE DATABASE IF NOT EXISTS soja DEFAULT CHARACTER SET utf8mb4;

CREATE USER IF NOT EXISTS 'soja'@'localhost' IDENTIFIED BY 'soja';
CREATE USER IF NOT EXISTS 'soja'@'127.0.0.1' IDENTIFIED BY 'soja';
GRANT ALL PRIVILEGES ON soja.* TO 'soja'@'localhost';
GRANT ALL PRIVILEGES ON soja.* TO 'soja'@'127.0.0.1';

USE soja;

-- 数据字典 (DataView): 每个表的每个字段一行
-- fShow 'n' 为隐藏; fPrimary 'y' 为主键字段; fTotal 如 方式=求和 或 方式=平均; fDec 合计的小数位数
CREATE TABLE IF NOT EXISTS AllData (
  oTableName   VARCHAR(64)  NOT NULL,
  oTrueName    VARCHAR(64)  NOT NULL,
  oChnName     VARCHAR(100),
  fShow        VARCHAR(1),
  fExpression  VARCHAR(200),
  fPrimary     VARCHAR(1),
  fMessage     VARCHAR(200),
  fTotal       VARCHAR(100),
  fDec         VARCHAR(10),
  fSort        VARCHAR(10),
  fDefault     VARCHAR(200),
  fCodeProp    VARCHAR(200),
  PRIMARY KEY (oTableName, oTrueName)
) DEFAULT CHARSET=utf8mb4;
