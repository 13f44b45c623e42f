(function(){var input=document.querySelector('input[type="file"]');if(input){input.click();Checker.switchState();}})();
